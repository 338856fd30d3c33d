package com.selrolio.pannelloorariotreni.favorites;

/**
 * Section header row of the favourites list ("TRENI", "STAZIONI"); it only carries its title.
 */
public class Favorite_Header_Item implements Item {
    private final String title;

    public Favorite_Header_Item(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
