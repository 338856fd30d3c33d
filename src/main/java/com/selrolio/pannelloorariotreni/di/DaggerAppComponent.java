/*
 * Wires the application's object graph by hand in the shape Dagger generates. builder() collects
 * the application and modules, and the constructor's initialize links providers from the HTTP
 * client through Retrofit, services, repositories and database up to the ViewModel factory. inject
 * then fills the application's five Android injectors, which dispatch on an instance's class
 * through a map to a fresh subcomponent builder, whose subcomponent injects that activity or
 * fragment. DoubleCheck-wrapped providers hold one object per component, so the client, database,
 * main repository and ViewModelFactory are shared by every later injection.
 */
package com.selrolio.pannelloorariotreni.di;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import androidx.lifecycle.ViewModel;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.DetailTrenoActivity;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.api.ItaloRepository;
import com.selrolio.pannelloorariotreni.api.ItaloRepositoryFactory;
import com.selrolio.pannelloorariotreni.api.ItaloService;
import com.selrolio.pannelloorariotreni.api.TrenitaliaRepository;
import com.selrolio.pannelloorariotreni.api.TrenitaliaRepositoryFactory;
import com.selrolio.pannelloorariotreni.api.TrenitaliaService;
import com.selrolio.pannelloorariotreni.db.AppDb;
import com.selrolio.pannelloorariotreni.viewmodel.ViewModelFactory;
import com.selrolio.pannelloorariotreni.viewmodel.ViewModelFactoryProvider;
import com.selrolio.pannelloorariotreni.repository.RepositoryFactory;
import com.selrolio.pannelloorariotreni.ui.map.MapFragment;
import com.selrolio.pannelloorariotreni.ui.map.MapViewModel;
import com.selrolio.pannelloorariotreni.ui.map.MapViewModelFactory;
import com.selrolio.pannelloorariotreni.ui.search.SearchFragment;
import com.selrolio.pannelloorariotreni.ui.search.TrainSearchViewModel;
import com.selrolio.pannelloorariotreni.ui.search.ViewModelFactoryInjector;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {

  private javax.inject.Provider<MainNewActivitySubcomponent.Builder> mainNewActivityBuilderProvider;

  private javax.inject.Provider<DetailTrenoActivitySubcomponent.Builder> detailTrenoActivityBuilderProvider;

  private javax.inject.Provider<ApplicationClass> applicationProvider;

  private javax.inject.Provider<OkHttpClient> okHttpClientProvider;

  private javax.inject.Provider<retrofit2.Retrofit> viaggiaRetrofitProvider;

  private javax.inject.Provider<TrenitaliaService> trenitaliaServiceProvider;

  private javax.inject.Provider<TrenitaliaRepository> trenitaliaRepositoryProvider;

  private javax.inject.Provider<retrofit2.Retrofit> italoRetrofitProvider;

  private javax.inject.Provider<ItaloService> italoServiceProvider;

  private javax.inject.Provider<ItaloRepository> italoRepositoryProvider;

  private javax.inject.Provider<AppDb> appDbProvider;

  /**
   * Typed with the repository-package TrenitaliaRepository, a different class from the api-package
   * TrenitaliaRepository held by trenitaliaRepositoryProvider.
   */
  private javax.inject.Provider<com.selrolio.pannelloorariotreni.repository.TrenitaliaRepository> mainRepositoryProvider;

  private javax.inject.Provider<TrainSearchViewModel> trainSearchViewModelProvider;

  /**
   * Keyed by ViewModel class; ViewModelFactoryProvider receives this provider of the map, not a
   * map built up front.
   */
  private javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> viewModelMap;

  private javax.inject.Provider<ViewModelFactory> viewModelProviderFactoryProvider;

  /**
   * Each call returns a new builder, and each build from it yields a separate component with its
   * own DoubleCheck caches.
   */
  public static AppComponent.Builder builder() {
    return new DaggerAppComponentBuilder();
  }

  /**
   * Each of these five methods builds a fresh DispatchingAndroidInjector over a new two-entry map
   * and an empty string-keyed map. All five therefore route only MainNewActivity and
   * DetailTrenoActivity, and the map holds no factory for any other class.
   */
  private dagger.android.DispatchingAndroidInjector<Activity> activityInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
  }

  private dagger.android.DispatchingAndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
  }

  private dagger.android.DispatchingAndroidInjector<ContentProvider> contentProviderInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
  }

  private dagger.android.DispatchingAndroidInjector<Fragment> fragmentInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
  }

  private dagger.android.DispatchingAndroidInjector<Service> serviceInjector() {
    return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * The raw (javax.inject.Provider) casts are needed because a provider of a concrete Builder type is not a
   * javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>> under Java's invariant generics. The 2 passed to newMapBuilder equals the number of
   * put entries; keep them in step when adding one.
   */
  private Map<Class<?>, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>> injectorMap() {
    // Dispatch for a MainNewActivity: its class finds mainNewActivityBuilderProvider, whose get
    // returns a new builder. dagger.android's AndroidInjector.Builder.create then seeds the
    // activity and builds, and the resulting MainNewActivitySubcomponentImpl injects it.
    return dagger.internal.MapBuilder.<Class<?>, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>newMapBuilder(2)
        .put(MainNewActivity.class, (javax.inject.Provider) mainNewActivityBuilderProvider)
        .put(DetailTrenoActivity.class, (javax.inject.Provider) detailTrenoActivityBuilderProvider)
        .build();
  }

  /**
   * Order matters: each create call captures the provider field as it stands, so a field must be
   * assigned before any line that passes it. Moving one below its user would hand null to the
   * factory.
   */
  private void initialize(final AppModule appModuleParam, final DatabaseModule databaseModuleParam,
      final ApplicationClass applicationParam) {
    // The anonymous providers return a new builder on every get, so each activity injection gets
    // its own seeded builder and subcomponent.
    this.mainNewActivityBuilderProvider =
        new javax.inject.Provider<MainNewActivitySubcomponent.Builder>() {
      @Override
      public MainNewActivitySubcomponent.Builder get() {
        return new MainNewActivitySubcomponentBuilder();
      }
    };
    this.detailTrenoActivityBuilderProvider =
        new javax.inject.Provider<DetailTrenoActivitySubcomponent.Builder>() {
      @Override
      public DetailTrenoActivitySubcomponent.Builder get() {
        return new DetailTrenoActivityBuilder();
      }
    };

    this.applicationProvider = dagger.internal.InstanceFactory.create(applicationParam);
    // DoubleCheck caches the first client, so both Retrofit providers below share one client, its
    // timeouts and its OkCache directory.
    this.okHttpClientProvider =
        dagger.internal.DoubleCheck.provider(
            OkHttpClientFactory.create(appModuleParam, applicationProvider));
    // Only this Retrofit feeds TrenitaliaServiceFactory; italoRetrofitProvider, built from the
    // same client, feeds only the Italo service.
    this.viaggiaRetrofitProvider =
        dagger.internal.DoubleCheck.provider(
            ViaggiaRetrofitFactory.create(appModuleParam, okHttpClientProvider));
    this.trenitaliaServiceProvider =
        dagger.internal.DoubleCheck.provider(
            TrenitaliaServiceFactory.create(appModuleParam, viaggiaRetrofitProvider));
    // This provider is not wrapped in DoubleCheck here, unlike the service it draws from.
    this.trenitaliaRepositoryProvider =
        TrenitaliaRepositoryFactory.create(trenitaliaServiceProvider);
    this.italoRetrofitProvider =
        dagger.internal.DoubleCheck.provider(
            ItaloRetrofitFactory.create(appModuleParam, okHttpClientProvider));
    this.italoServiceProvider =
        dagger.internal.DoubleCheck.provider(
            ItaloServiceFactory.create(appModuleParam, italoRetrofitProvider));
    this.italoRepositoryProvider = ItaloRepositoryFactory.create(italoServiceProvider);
    // DoubleCheck builds the Room database at most once per component, on the first get rather
    // than during initialize.
    this.appDbProvider =
        dagger.internal.DoubleCheck.provider(DatabaseModule_ProvideAppDbFactory.create(databaseModuleParam, applicationProvider));
    // RepositoryFactory receives both API repository providers and the database provider;
    // DoubleCheck keeps the one repository that activities and view models share.
    this.mainRepositoryProvider =
        dagger.internal.DoubleCheck.provider(
            RepositoryFactory.create(trenitaliaRepositoryProvider, italoRepositoryProvider, appDbProvider));
    // The raw cast hands mainRepositoryProvider to TrainSearchViewModelFactory.create without a
    // generic check; the resulting provider is not DoubleCheck-wrapped here.
    this.trainSearchViewModelProvider = com.selrolio.pannelloorariotreni.ui.search.TrainSearchViewModelFactory.create((javax.inject.Provider) mainRepositoryProvider);
    // The 2 matches the two puts below. TrainSearchViewModel draws on the component's repository,
    // while MapViewModel comes from MapViewModelFactory.getInstance with no component provider
    // behind it.
    dagger.internal.MapProviderFactory.Builder viewModelMapBuilder = dagger.internal.MapProviderFactory.builder(2);
    viewModelMapBuilder.put(TrainSearchViewModel.class, (javax.inject.Provider) trainSearchViewModelProvider);
      viewModelMapBuilder.put(MapViewModel.class, MapViewModelFactory.getInstance());
    this.viewModelMap = viewModelMapBuilder.build();
    // DoubleCheck keeps one ViewModelFactory per component, which every SearchFragment injection
    // reads.
    this.viewModelProviderFactoryProvider =
        dagger.internal.DoubleCheck.provider(ViewModelFactoryProvider.create(viewModelMap));
  }

  @Override
  public void inject(ApplicationClass application) {
    injectApplication(application);
  }

  /**
   * Five injectors are set on the application, each built from the same two-activity map. injectSetInjected takes
   * only the instance and runs after the other five calls.
   */
  private ApplicationClass injectApplication(ApplicationClass instance) {
    // Each call builds a new injector and map, so the five injectors share the same providers but
    // not the same map objects.
    dagger.android.DaggerApplication_MembersInjector.injectActivityInjector(instance, activityInjector());
    dagger.android.DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(instance, broadcastReceiverInjector());
    dagger.android.DaggerApplication_MembersInjector.injectFragmentInjector(instance, fragmentInjector());
    dagger.android.DaggerApplication_MembersInjector.injectServiceInjector(instance, serviceInjector());
    dagger.android.DaggerApplication_MembersInjector.injectContentProviderInjector(instance, contentProviderInjector());
    dagger.android.DaggerApplication_MembersInjector.injectSetInjected(instance);
    return instance;
  }

  /**
   * Private, so builder() is the only way in, and initialize runs here so every provider field is
   * set before the component is returned.
   */
  private DaggerAppComponent(AppModule appModuleParam, DatabaseModule databaseModuleParam, ApplicationClass applicationParam) {
    initialize(appModuleParam, databaseModuleParam,applicationParam);
  }

  /**
   * Stores the modules and application until build. A builder can be built more than once, and
   * each build creates a separate component that shares only the module objects passed in.
   */
  private static final class DaggerAppComponentBuilder implements AppComponent.Builder {
    private AppModule appModule;
    private DatabaseModule databaseModule;

    private ApplicationClass application;

    /**
     * appModule and databaseModule get defaults when unset. This builder has no setter for
     * databaseModule, so build always creates a new one. application has no default and goes to
     * Preconditions.checkBuilderRequirement with its class before construction.
     */
    @Override
    public AppComponent build() {
      // Without a caller-supplied module the default AppModule is used; a subclass passed through
      // appModule can replace createOkHttpClient.
      if (appModule == null) {
        this.appModule = new AppModule();
      }
        if (databaseModule == null) {
            this.databaseModule = new DatabaseModule();
        }
      // Throws IllegalStateException when application was never set.
      dagger.internal.Preconditions.checkBuilderRequirement(application, ApplicationClass.class);
      return new DaggerAppComponent(appModule,databaseModule, application);
    }

    @Override
    public AppComponent.Builder appModule(AppModule appModule) {
      this.setAppModule(appModule);
        return this;
    }

    @Override
    public AppComponent.Builder application(ApplicationClass application) {
      this.setApplication(application);
        return this;
    }

    /**
     * Both setters pass the argument through Preconditions.checkNotNull before storing it; the interface methods
     * delegate here.
     */
    public DaggerAppComponentBuilder setApplication(ApplicationClass application) {
      this.application = dagger.internal.Preconditions.checkNotNull(application);
      return this;
    }

    public DaggerAppComponentBuilder setAppModule(AppModule appModule) {
      this.appModule = dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }
  }

  /**
   * A new instance comes from mainNewActivityBuilderProvider for each injection. seedInstance must run before
   * build, or activity is still null when handed to checkBuilderRequirement.
   */
  private final class MainNewActivitySubcomponentBuilder extends MainNewActivitySubcomponent.Builder {
    private MainNewActivity activity;

    @Override
    public MainNewActivitySubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(activity, MainNewActivity.class);
        return new MainNewActivitySubcomponentImpl(activity);
    }

    @Override
    public void seedInstance(MainNewActivity activity) {
      this.activity = dagger.internal.Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Same contract as MainNewActivitySubcomponentBuilder: call seedInstance before build.
   */
  private final class DetailTrenoActivityBuilder
      extends DetailTrenoActivitySubcomponent.Builder {
    private DetailTrenoActivity activity;

    @Override
    public DetailTrenoActivitySubcomponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(activity, DetailTrenoActivity.class);
        return new DetailTrenoActivitySubcomponentImpl(activity);
    }

    @Override
    public void seedInstance(DetailTrenoActivity activity) {
      this.activity = dagger.internal.Preconditions.checkNotNull(activity);
    }
  }

  /**
   * Holds no providers of its own; the maps and the repository it uses come from the outer
   * component.
   */
  private final class DetailTrenoActivitySubcomponentImpl implements DetailTrenoActivitySubcomponent {

    private DetailTrenoActivitySubcomponentImpl(DetailTrenoActivity instance) {
    }
    /**
     * Uses the outer two-entry injectorMap, since this class defines none, so this map holds only
     * the MainNewActivity and DetailTrenoActivity entries.
     */
    private dagger.android.DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
      return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
    }

    @Override
    public void inject(DetailTrenoActivity activity) {
      injectDetailTrenoActivity(activity);
    }

    /**
     * Both injector calls run before the repository is bound. mainRepositoryProvider is the
     * DoubleCheck.provider-wrapped provider set in the outer initialize.
     */
    private DetailTrenoActivity injectDetailTrenoActivity(DetailTrenoActivity instance) {
      dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjector());
        // fragmentInjector resolves to the outer component's method, because this class defines
        // none of its own.
        dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
        // mainRepositoryProvider.get returns the one repository cached by DoubleCheck, the same
        // one behind TrainSearchViewModel.
        com.selrolio.pannelloorariotreni.TrainDetailBinder.bindDetailData(instance, mainRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Adds the SearchFragment and MapFragment builders to the two outer activity entries.
   */
  private final class MainNewActivitySubcomponentImpl implements MainNewActivitySubcomponent {
    /**
     * Assigned by initialize in the constructor; injectorMap reads these fields at call time, so
     * they must be set before inject runs.
     */
    private javax.inject.Provider<SearchFragmentSubcomponent.Builder> searchFragmentBuilderProvider;
    private javax.inject.Provider<MapFragmentSubcomponent.Builder> mapFragmentBuilderProvider;

    private MainNewActivitySubcomponentImpl(MainNewActivity instance) {

      initialize(instance);
    }

    /**
     * Uses this class's four-entry injectorMap, unlike the outer methods, so SearchFragment and
     * MapFragment can be dispatched through it.
     */
    private dagger.android.DispatchingAndroidInjector<androidx.fragment.app.Fragment> supportFragmentInjector() {
      return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * Shadows the outer fragmentInjector with the same four-entry map; injectMainNewActivity
     * passes this one to injectFrameworkFragmentInjector.
     */
    private dagger.android.DispatchingAndroidInjector<Fragment> fragmentInjector() {
      return dagger.android.DispatchingAndroidInjector_Factory.newInstance(injectorMap(), Collections.<String, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>emptyMap());
    }

    /**
     * The four entries match newMapBuilder(4). This class defines its own injectorMap, so the outer fields are
     * qualified with DaggerAppComponent.this.
     */
    private Map<Class<?>, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>> injectorMap() {
      // For a SearchFragment, the lookup yields searchFragmentBuilderProvider, and its get returns
      // a new SearchFragmentSubcomponentBuilder. create then seeds and builds it, and
      // SearchFragmentSubcomponentImpl sets the shared ViewModelFactory.
      return dagger.internal.MapBuilder.<Class<?>, javax.inject.Provider<dagger.android.AndroidInjector.Factory<?>>>newMapBuilder(4)
          .put(MainNewActivity.class, (javax.inject.Provider) DaggerAppComponent.this.mainNewActivityBuilderProvider)
          .put(DetailTrenoActivity.class, (javax.inject.Provider) DaggerAppComponent.this.detailTrenoActivityBuilderProvider)
          .put(SearchFragment.class, (javax.inject.Provider) searchFragmentBuilderProvider)
          .put(MapFragment.class, (javax.inject.Provider) mapFragmentBuilderProvider)
          .build();
    }

    /**
     * As with the outer providers, each get returns a new builder, so every fragment gets its own
     * subcomponent.
     */
    private void initialize(final MainNewActivity instance) {
      this.searchFragmentBuilderProvider =
          new javax.inject.Provider<SearchFragmentSubcomponent.Builder>() {
        @Override
        public SearchFragmentSubcomponent.Builder get() {
          return new SearchFragmentSubcomponentBuilder();
        }
      };
        this.mapFragmentBuilderProvider =
            new javax.inject.Provider<MapFragmentSubcomponent.Builder>() {
                @Override
                public MapFragmentSubcomponent.Builder get() {
                    return new MapFragmentSubcomponentBuilder();
                }
            };
    }

    @Override
    public void inject(MainNewActivity activity) {
      injectMainNewActivity(activity);
    }

    /**
     * Sets only the two fragment injectors; no repository or ViewModel reaches the activity
     * through this path.
     */
    private MainNewActivity injectMainNewActivity(MainNewActivity instance) {
      dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, supportFragmentInjector());
      dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      return instance;
    }

    /**
     * Call seedInstance before build, as with the activity builders.
     */
    private final class SearchFragmentSubcomponentBuilder
        extends SearchFragmentSubcomponent.Builder {
      private SearchFragment fragment;

      @Override
      public SearchFragmentSubcomponent build() {
        dagger.internal.Preconditions.checkBuilderRequirement(fragment, SearchFragment.class);
        return new SearchFragmentSubcomponentImpl(fragment);
      }

      @Override
      public void seedInstance(SearchFragment fragment) {
        this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
      }
    }

    /**
     * Follows the same seedInstance-then-build order as SearchFragmentSubcomponentBuilder; build
     * fails if fragment was never seeded.
     */
    private final class MapFragmentSubcomponentBuilder
            extends MapFragmentSubcomponent.Builder {
        private MapFragment fragment;

        @Override
        public MapFragmentSubcomponent build() {
            dagger.internal.Preconditions.checkBuilderRequirement(fragment, MapFragment.class);
            return new MapFragmentSubcomponentImpl(fragment);
        }

        @Override
        public void seedInstance(MapFragment fragment) {
            this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
        }
    }

    /**
     * Keeps no state; injection reads viewModelProviderFactoryProvider from the outer component.
     */
    private final class SearchFragmentSubcomponentImpl
        implements SearchFragmentSubcomponent {

      private SearchFragmentSubcomponentImpl(SearchFragment instance) {
      }
      @Override
      public void inject(SearchFragment fragment) {
        injectSearchFragment(fragment);
      }

      /**
       * The factory comes from the outer component's provider, so every SearchFragment receives
       * it from the same source.
       */
      private SearchFragment injectSearchFragment(SearchFragment instance) {
        ViewModelFactoryInjector.injectViewModelFactory(instance, viewModelProviderFactoryProvider.get());
        return instance;
      }
    }

    /**
     * Dispatching a MapFragment ends here, since inject sets no field on it.
     */
    private final class MapFragmentSubcomponentImpl
            implements MapFragmentSubcomponent {

        private MapFragmentSubcomponentImpl(MapFragment instance) {
        }
        @Override
        public void inject(MapFragment fragment) {
        }
    }

  }
}
