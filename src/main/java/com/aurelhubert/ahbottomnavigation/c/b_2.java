package com.aurelhubert.ahbottomnavigation.c;

public final class b_2 {

    /**
     * A stored value of 0 counts as unset, so the given color is returned instead.
     */
    public static int a(a item, int color) {
        int value = item.b();
        if (value == 0) {
            return color;
        } else {
            return value;
        }
    }

    /**
     * Same rule as a(): 0 from the item falls back to the given color.
     */
    public static int b(a item, int color) {
        int value = item.d();
        if (value == 0) {
            return color;
        } else {
            return value;
        }
    }
}
