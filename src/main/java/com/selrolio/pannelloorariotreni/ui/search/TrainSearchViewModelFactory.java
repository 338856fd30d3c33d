/*
 * Creates a new TrainSearchViewModel on every get call, taking a TrainRepository from the provider
 * at that moment rather than at construction. Whether the repository is shared or created fresh is
 * therefore decided by the provider. create is a static shorthand for the constructor.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import com.selrolio.pannelloorariotreni.repository.TrainRepository;

public final class TrainSearchViewModelFactory implements dagger.internal.Factory<TrainSearchViewModel> {
    private final javax.inject.Provider<TrainRepository> repositoryProvider;

    public TrainSearchViewModelFactory(javax.inject.Provider<TrainRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static TrainSearchViewModelFactory create(javax.inject.Provider<TrainRepository> repositoryProvider) {
        return new TrainSearchViewModelFactory(repositoryProvider);
    }

    @Override
    public TrainSearchViewModel get() {
        return new TrainSearchViewModel(repositoryProvider.get());
    }
}
