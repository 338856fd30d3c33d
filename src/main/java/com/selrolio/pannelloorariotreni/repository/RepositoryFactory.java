/*
 * A Dagger factory that builds the repository package's TrenitaliaRepository from three injected
 * providers: the api package's TrenitaliaRepository, an ItaloRepository and the AppDb database.
 * The constructor and the static create method only store the providers, and nothing is resolved
 * until get is called.
 */
package com.selrolio.pannelloorariotreni.repository;

import com.selrolio.pannelloorariotreni.api.ItaloRepository;
import com.selrolio.pannelloorariotreni.db.AppDb;

import dagger.internal.Factory;

public final class RepositoryFactory implements Factory<TrenitaliaRepository> {

    private final javax.inject.Provider<com.selrolio.pannelloorariotreni.api.TrenitaliaRepository> apiProvider;
    private final javax.inject.Provider<ItaloRepository> italoProvider;
    private final javax.inject.Provider<AppDb> databaseProvider;

    public RepositoryFactory(javax.inject.Provider<com.selrolio.pannelloorariotreni.api.TrenitaliaRepository> apiProvider, javax.inject.Provider<ItaloRepository> italoProvider, javax.inject.Provider<AppDb> databaseProvider) {
        this.apiProvider = apiProvider;
        this.italoProvider = italoProvider;
        this.databaseProvider = databaseProvider;
    }

    public static RepositoryFactory create(javax.inject.Provider<com.selrolio.pannelloorariotreni.api.TrenitaliaRepository> apiProvider, javax.inject.Provider<ItaloRepository> italoProvider, javax.inject.Provider<AppDb> databaseProvider) {
        return new RepositoryFactory(apiProvider, italoProvider, databaseProvider);
    }

    @Override
    public TrenitaliaRepository get() {
        // Each call asks every provider for an instance and constructs a new repository. Whether
        // those dependencies are shared between repositories depends on how the providers are
        // bound.
        return new TrenitaliaRepository(apiProvider.get(), italoProvider.get(), databaseProvider.get());
    }
}
