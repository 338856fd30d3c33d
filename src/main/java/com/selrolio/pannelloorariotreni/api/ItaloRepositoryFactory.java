package com.selrolio.pannelloorariotreni.api;

public final class ItaloRepositoryFactory implements e.b.c_2<ItaloRepository> {

    private final g.a.a<ItaloService> italoServiceProvider;



    public ItaloRepositoryFactory(g.a.a<ItaloService> italoServiceProvider) {

        this.italoServiceProvider=italoServiceProvider;

    }

    public static ItaloRepositoryFactory create(g.a.a<ItaloService> italoServiceProvider) {
        return new ItaloRepositoryFactory(italoServiceProvider);
    }


    /**
     * Builds a new repository on every call and asks the provider for a service each time. Nothing
     * is cached here.
     */
    @Override
    public ItaloRepository get() {
        return new ItaloRepository(italoServiceProvider.get());
    }
}
