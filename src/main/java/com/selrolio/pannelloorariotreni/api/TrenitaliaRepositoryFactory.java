package com.selrolio.pannelloorariotreni.api;

public final class TrenitaliaRepositoryFactory implements e.b.c_2<TrenitaliaRepository> {

    private final g.a.a<TrenitaliaService> trenitaliaServiceProvider;



    public TrenitaliaRepositoryFactory(g.a.a<TrenitaliaService> trenitaliaServiceProvider) {

        this.trenitaliaServiceProvider=trenitaliaServiceProvider;

    }

    public static TrenitaliaRepositoryFactory create(
            g.a.a<TrenitaliaService> trenitaliaServiceProvider) {
        return new TrenitaliaRepositoryFactory(trenitaliaServiceProvider);
    }


    /**
     * Each call wraps whatever the provider returns at that moment in a new repository. Keep the
     * instance if one shared repository is wanted.
     */
    @Override
    public TrenitaliaRepository get() {
        return new TrenitaliaRepository(trenitaliaServiceProvider.get());
    }


}
