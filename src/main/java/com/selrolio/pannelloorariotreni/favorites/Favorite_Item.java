/*
 * Wraps one saved favorite, either a TreniFav or a StazioniFav, as a non-header row of the
 * favorites list, and derives the text shown for it.
 */
package com.selrolio.pannelloorariotreni.favorites;

public class Favorite_Item implements Item {
    public final Object model;

    public Favorite_Item(Object model) {
        this.model = model;
    }

    public  Class<?> getClassOfObj() {
        return model.getClass();
    }

    public Object getModelObject() {
        return model;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    /**
     * Matches the exact runtime class, so any object that is not exactly a TreniFav is cast to
     * StazioniFav. For trains the long code wins unless it is empty, in which case the short train
     * code is shown.
     */
    public String getTitle() {
        if (getClassOfObj() == TreniFav.class) {
            return (!((TreniFav) getModelObject()).getCodlungo().equalsIgnoreCase("")) ? ((TreniFav) getModelObject()).getCodlungo() : ((TreniFav) getModelObject()).getCodTreno();
        } else return (((StazioniFav)getModelObject()).getNomeStazione());
    }
}
