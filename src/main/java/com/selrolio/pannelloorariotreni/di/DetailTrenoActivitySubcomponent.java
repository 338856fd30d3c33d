package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.DetailTrenoActivity;

/**
 * Implemented by DetailTrenoActivitySubcomponentImpl in DaggerAppComponent, created through
 * DetailTrenoActivityBuilder.
 */
public interface DetailTrenoActivitySubcomponent extends e.a.b_2<DetailTrenoActivity> {
    public static abstract class Builder extends e.a.b_2.a<DetailTrenoActivity> {
    }
}
