package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.MainNewActivity;

/**
 * Implemented by MainNewActivitySubcomponentImpl, which also holds both fragment builder
 * providers.
 */
public abstract interface MainNewActivitySubcomponent extends e.a.b_2<MainNewActivity> {
   public abstract static class Builder extends e.a.b_2.a<MainNewActivity> {
   }
}
