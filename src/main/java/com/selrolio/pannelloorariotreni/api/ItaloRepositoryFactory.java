/*
 * Supplies ItaloRepository instances to the dependency graph: create() wraps a Provider of
 * ItaloService, and get() builds a repository around the service that provider returns.
 */
package com.selrolio.pannelloorariotreni.api;

public final class ItaloRepositoryFactory implements dagger.internal.Factory<ItaloRepository> {

    private final javax.inject.Provider<ItaloService> italoServiceProvider;



    public ItaloRepositoryFactory(javax.inject.Provider<ItaloService> italoServiceProvider) {

        this.italoServiceProvider=italoServiceProvider;

    }

    public static ItaloRepositoryFactory create(javax.inject.Provider<ItaloService> italoServiceProvider) {
        return new ItaloRepositoryFactory(italoServiceProvider);
    }


    @Override
    public ItaloRepository get() {
        // Each call makes a new repository and asks the provider for a service at that moment;
        // nothing is cached here.
        return new ItaloRepository(italoServiceProvider.get());
    }
}
