/*
 * Lets the dependency graph build TrenitaliaRepository: create() stores a Provider of
 * TrenitaliaService, and get() wraps whatever service that provider returns.
 */
package com.selrolio.pannelloorariotreni.api;

public final class TrenitaliaRepositoryFactory implements dagger.internal.Factory<TrenitaliaRepository> {

    private final javax.inject.Provider<TrenitaliaService> trenitaliaServiceProvider;



    public TrenitaliaRepositoryFactory(javax.inject.Provider<TrenitaliaService> trenitaliaServiceProvider) {

        this.trenitaliaServiceProvider=trenitaliaServiceProvider;

    }

    public static TrenitaliaRepositoryFactory create(
            javax.inject.Provider<TrenitaliaService> trenitaliaServiceProvider) {
        return new TrenitaliaRepositoryFactory(trenitaliaServiceProvider);
    }


    @Override
    public TrenitaliaRepository get() {
        // A new repository on every call; whether the underlying service is shared is decided by
        // the provider alone.
        return new TrenitaliaRepository(trenitaliaServiceProvider.get());
    }


}
