package com.selrolio.pannelloorariotreni.ui.search;

import com.selrolio.pannelloorariotreni.repository.TrainRepository;

public final class ViewModelFactoryProvider implements e.b.c_2<TrainSearchViewModel> {
    private final g.a.a<TrainRepository> repositoryProvider;

    public ViewModelFactoryProvider(g.a.a<TrainRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static ViewModelFactoryProvider create(g.a.a<TrainRepository> repositoryProvider) {
        return new ViewModelFactoryProvider(repositoryProvider);
    }

    /**
     * Each call builds a new view model and takes the repository from the provider at that moment.
     */
    @Override
    public TrainSearchViewModel get() {
        return new TrainSearchViewModel(repositoryProvider.get());
    }
}
