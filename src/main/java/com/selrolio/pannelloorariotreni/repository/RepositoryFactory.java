package com.selrolio.pannelloorariotreni.repository;

import com.selrolio.pannelloorariotreni.api.ItaloRepository;
import com.selrolio.pannelloorariotreni.datasource.TrainApiRepository;
import com.selrolio.pannelloorariotreni.db.AppDb;

import e.b.c_2;

/**
 * Each get() builds a new TrenitaliaRepository and asks all three providers again, so nothing is
 * shared between calls unless the providers share it.
 */
public final class RepositoryFactory implements c_2<TrenitaliaRepository> {

    private final g.a.a<TrainApiRepository> apiProvider;
    private final g.a.a<ItaloRepository> preferencesProvider;
    private final g.a.a<AppDb> databaseProvider;

    public RepositoryFactory(g.a.a<TrainApiRepository> apiProvider, g.a.a<ItaloRepository> preferencesProvider, g.a.a<AppDb> databaseProvider) {
        this.apiProvider = apiProvider;
        this.preferencesProvider = preferencesProvider;
        this.databaseProvider = databaseProvider;
    }

    public static RepositoryFactory create(g.a.a<TrainApiRepository> apiProvider, g.a.a<ItaloRepository> preferencesProvider, g.a.a<AppDb> databaseProvider) {
        return new RepositoryFactory(apiProvider, preferencesProvider, databaseProvider);
    }

    @Override
    public TrenitaliaRepository get() {
        // Arguments must stay in this order to match the TrenitaliaRepository constructor.
        return new TrenitaliaRepository(apiProvider.get(), preferencesProvider.get(), databaseProvider.get());
    }
}
