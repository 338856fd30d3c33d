package com.selrolio.pannelloorariotreni.di;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import androidx.lifecycle.u;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.DetailTrenoActivity;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.api.ItaloRepository;
import com.selrolio.pannelloorariotreni.api.ItaloRepositoryFactory;
import com.selrolio.pannelloorariotreni.api.ItaloService;
import com.selrolio.pannelloorariotreni.remote.TrenitaliaRepository;
import com.selrolio.pannelloorariotreni.api.TrenitaliaRepositoryFactory;
import com.selrolio.pannelloorariotreni.api.TrenitaliaService;
import com.selrolio.pannelloorariotreni.db.AppDb;
import com.selrolio.pannelloorariotreni.viewmodel.ViewModelFactory;
import com.selrolio.pannelloorariotreni.viewmodel.ViewModelFactoryProvider;
import com.selrolio.pannelloorariotreni.repository.MainRepository;
import com.selrolio.pannelloorariotreni.repository.RepositoryFactory;
import com.selrolio.pannelloorariotreni.ui.map.MapFragment;
import com.selrolio.pannelloorariotreni.ui.map.MapViewModel;
import com.selrolio.pannelloorariotreni.ui.map.MapViewModelFactory;
import com.selrolio.pannelloorariotreni.ui.search.SearchFragment2;
import com.selrolio.pannelloorariotreni.ui.search.TrainSearchViewModel;
import com.selrolio.pannelloorariotreni.ui.search.ViewModelFactoryInjector;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * All providers are wired once in initialize, which only the private constructor calls, so
 * instances come from builder().build().
 */
public final class DaggerAppComponent implements AppComponent {

  private g.a.a<MainNewActivitySubcomponent.Builder> mainNewActivityBuilderProvider;

  private g.a.a<DetailTrenoActivitySubcomponent.Builder> detailTrenoActivityBuilderProvider;

  private g.a.a<ApplicationClass> applicationProvider;

  private g.a.a<OkHttpClient> okHttpClientProvider;

  private g.a.a<l.n> viaggiaRetrofitProvider;

  private g.a.a<TrenitaliaService> trenitaliaServiceProvider;

  private g.a.a<TrenitaliaRepository> trenitaliaRepositoryProvider;

  private g.a.a<l.n> italoRetrofitProvider;

  private g.a.a<ItaloService> italoServiceProvider;

  private g.a.a<ItaloRepository> italoRepositoryProvider;

  private g.a.a<AppDb> appDbProvider;

  private g.a.a<MainRepository> mainRepositoryProvider;

  private g.a.a<TrainSearchViewModel> viewModelFactoryProvider;

  private g.a.a<Map<Class<? extends u>, g.a.a<u>>> viewModelMap;

  private g.a.a<ViewModelFactory> viewModelProviderFactoryProvider;

  /**
   * This is the only way to get a component, since the constructor is private.
   */
  public static AppComponent.Builder builder() {
    return new DaggerAppComponentBuilder();
  }

  /**
   * All five framework injectors are built from the same injectorMap, which holds only
   * MainNewActivity and DetailTrenoActivity. Each call builds a new injector, and the second
   * argument is always an empty map.
   */
  private e.a.e_2<Activity> activityInjector() {
    return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
  }

  private e.a.e_2<BroadcastReceiver> broadcastReceiverInjector() {
    return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
  }

  private e.a.e_2<ContentProvider> contentProviderInjector() {
    return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
  }

  private e.a.e_2<Fragment> fragmentInjector() {
    return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
  }

  private e.a.e_2<Service> serviceInjector() {
    return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
  }

  /**
   * The raw (g.a.a) casts are needed because a provider of a concrete Builder type is not a
   * g.a.a<e.a.b_2.b_3<?>> under Java's invariant generics. The 2 passed to b equals the number of
   * c entries; keep them in step when adding one.
   */
  private Map<Class<?>, g.a.a<e.a.b_2.b_3<?>>> injectorMap() {
    return e.b.e_2.<Class<?>, g.a.a<e.a.b_2.b_3<?>>>b(2)
        .c(MainNewActivity.class, (g.a.a) mainNewActivityBuilderProvider)
        .c(DetailTrenoActivity.class, (g.a.a) detailTrenoActivityBuilderProvider)
        .a();
  }

  /**
   * Order matters. Each create call receives the field's current value, so a provider must be
   * assigned before any later line passes it on. Moving a line above its dependency would hand
   * null to that factory.
   */
  private void initialize(final AppModule appModuleParam, final DatabaseModule databaseModuleParam,
      final ApplicationClass applicationParam) {
    // Each get returns a new builder, so no activity reference is carried from one injection to
    // the next.
    this.mainNewActivityBuilderProvider =
        new g.a.a<MainNewActivitySubcomponent.Builder>() {
      @Override
      public MainNewActivitySubcomponent.Builder get() {
        return new MainNewActivitySubcomponentBuilder();
      }
    };
    this.detailTrenoActivityBuilderProvider =
        new g.a.a<DetailTrenoActivitySubcomponent.Builder>() {
      @Override
      public DetailTrenoActivitySubcomponent.Builder get() {
        return new DetailTrenoActivityBuilder();
      }
    };

    this.applicationProvider = e.b.d_2.a(applicationParam);
    // The same okHttpClientProvider feeds both the Viaggia and Italo factories, so both share one
    // client built by AppModule.
    this.okHttpClientProvider =
        e.b.b_2.a(
            OkHttpClientFactory.create(appModuleParam, applicationProvider));
    this.viaggiaRetrofitProvider =
        e.b.b_2.a(
            ViaggiaRetrofitFactory.create(appModuleParam, okHttpClientProvider));
    this.trenitaliaServiceProvider =
        e.b.b_2.a(
            TrenitaliaServiceFactory.create(appModuleParam, viaggiaRetrofitProvider));
    this.trenitaliaRepositoryProvider =
        TrenitaliaRepositoryFactory.create(trenitaliaServiceProvider);
    this.italoRetrofitProvider =
        e.b.b_2.a(
            ItaloRetrofitFactory.create(appModuleParam, okHttpClientProvider));
    this.italoServiceProvider =
        e.b.b_2.a(
            ItaloServiceFactory.create(appModuleParam, italoRetrofitProvider));
    this.italoRepositoryProvider = ItaloRepositoryFactory.create(italoServiceProvider);
    // databaseModuleParam is never null here, because the builder always supplies a
    // DatabaseModule.
    this.appDbProvider =
        e.b.b_2.a(DatabaseModule_ProvideAppDbFactory.create(databaseModuleParam, applicationProvider));
    this.mainRepositoryProvider =
        e.b.b_2.a(
            RepositoryFactory.create(trenitaliaRepositoryProvider, italoRepositoryProvider, appDbProvider));
    this.viewModelFactoryProvider = com.selrolio.pannelloorariotreni.ui.search.ViewModelFactoryProvider.create(mainRepositoryProvider);
    // The 2 matches the two entries added below. MapViewModel takes
    // MapViewModelFactory.getInstance() rather than a field.
    e.b.f_2.b_2 viewModelMapBuilder = e.b.f_2.a(2);
    viewModelMapBuilder.b(TrainSearchViewModel.class, (g.a.a) viewModelFactoryProvider);
      viewModelMapBuilder.b(MapViewModel.class, MapViewModelFactory.getInstance());
    this.viewModelMap = viewModelMapBuilder.a();
    // viewModelMap must be complete before this line, because ViewModelFactoryProvider.create
    // receives its current value.
    this.viewModelProviderFactoryProvider =
        e.b.b_2.a(ViewModelFactoryProvider.create(viewModelMap));
  }

  @Override
  public void a(ApplicationClass application) {
    injectApplication(application);
  }

  /**
   * Five injectors are set on the application, each built from the same two-activity map. f takes
   * only the instance and runs after the other five calls.
   */
  private ApplicationClass injectApplication(ApplicationClass instance) {
    e.a.d_2.a(instance, activityInjector());
    e.a.d_2.b(instance, broadcastReceiverInjector());
    e.a.d_2.d(instance, fragmentInjector());
    e.a.d_2.e(instance, serviceInjector());
    e.a.d_2.c(instance, contentProviderInjector());
    e.a.d_2.f(instance);
    return instance;
  }

  private DaggerAppComponent(AppModule appModuleParam, DatabaseModule databaseModuleParam, ApplicationClass applicationParam) {
    initialize(appModuleParam, databaseModuleParam,applicationParam);
  }

  private static final class DaggerAppComponentBuilder implements AppComponent.Builder {
    private AppModule appModule;
    private DatabaseModule databaseModule;

    private ApplicationClass application;

    /**
     * appModule and databaseModule get defaults when unset. This builder has no setter for
     * databaseModule, so build always creates a new one. application has no default and goes to
     * e.b.g_2.a with its class before construction.
     */
    @Override
    public AppComponent build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
        if (databaseModule == null) {
            this.databaseModule = new DatabaseModule();
        }
      e.b.g_2.a(application, ApplicationClass.class);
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
     * Both setters pass the argument through e.b.g_2.b before storing it; the interface methods
     * delegate here.
     */
    public DaggerAppComponentBuilder setApplication(ApplicationClass application) {
      this.application = e.b.g_2.b(application);
      return this;
    }

    public DaggerAppComponentBuilder setAppModule(AppModule appModule) {
      this.appModule = e.b.g_2.b(appModule);
      return this;
    }
  }

  /**
   * A new instance comes from mainNewActivityBuilderProvider for each injection. c must run before
   * b, or activity is still null when handed to e.b.g_2.a.
   */
  private final class MainNewActivitySubcomponentBuilder extends MainNewActivitySubcomponent.Builder {
    private MainNewActivity activity;

    @Override
    public MainNewActivitySubcomponent b() {
      e.b.g_2.a(activity, MainNewActivity.class);
        return new MainNewActivitySubcomponentImpl(activity);
    }

    @Override
    public void c(MainNewActivity activity) {
      this.activity = e.b.g_2.b(activity);
    }
  }

  /**
   * Same contract as MainNewActivitySubcomponentBuilder: call c before b.
   */
  private final class DetailTrenoActivityBuilder
      extends DetailTrenoActivitySubcomponent.Builder {
    private DetailTrenoActivity activity;

    @Override
    public DetailTrenoActivitySubcomponent b() {
      e.b.g_2.a(activity, DetailTrenoActivity.class);
        return new DetailTrenoActivitySubcomponentImpl(activity);
    }

    @Override
    public void c(DetailTrenoActivity activity) {
      this.activity = e.b.g_2.b(activity);
    }
  }

  /**
   * The constructor ignores the activity; everything is read from the outer component when
   * injection runs.
   */
  private final class DetailTrenoActivitySubcomponentImpl implements DetailTrenoActivitySubcomponent {

    private DetailTrenoActivitySubcomponentImpl(DetailTrenoActivity instance) {
    }
    /**
     * This uses the outer two-entry injectorMap, so no fragment keys are present for this
     * activity.
     */
    private e.a.e_2<androidx.fragment.a.d_2> supportFragmentInjector() {
      return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
    }

    @Override
    public void a(DetailTrenoActivity activity) {
      injectDetailTrenoActivity(activity);
    }

    /**
     * Both injector calls run before the repository is bound. mainRepositoryProvider is the
     * e.b.b_2.a-wrapped provider set in the outer initialize.
     */
    private DetailTrenoActivity injectDetailTrenoActivity(DetailTrenoActivity instance) {
      dagger.android.support.c_2.b(instance, supportFragmentInjector());
        dagger.android.support.c_2.a(instance, fragmentInjector());
        com.selrolio.pannelloorariotreni.TrainDetailBinder.bindDetailData(instance, mainRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Adds the SearchFragment2 and MapFragment builders to the two outer activity entries.
   */
  private final class MainNewActivitySubcomponentImpl implements MainNewActivitySubcomponent {
    private g.a.a<FirstFragmentSubcomponent.FirstFragmentBuilder> firstFragmentBuilderProvider;
    private g.a.a<SecondFragmentSubcomponent.SecondFragmentBuilder> secondFragmentBuilderProvider;

    private MainNewActivitySubcomponentImpl(MainNewActivity instance) {

      initialize(instance);
    }

    private e.a.e_2<androidx.fragment.a.d_2> supportFragmentInjector() {
      return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
    }

    private e.a.e_2<Fragment> fragmentInjector() {
      return e.a.f_2.a(injectorMap(), Collections.<String, g.a.a<e.a.b_2.b_3<?>>>emptyMap());
    }

    /**
     * The four entries match b(4). This class defines its own injectorMap, so the outer fields are
     * qualified with DaggerAppComponent.this.
     */
    private Map<Class<?>, g.a.a<e.a.b_2.b_3<?>>> injectorMap() {
      return e.b.e_2.<Class<?>, g.a.a<e.a.b_2.b_3<?>>>b(4)
          .c(MainNewActivity.class, (g.a.a) DaggerAppComponent.this.mainNewActivityBuilderProvider)
          .c(DetailTrenoActivity.class, (g.a.a) DaggerAppComponent.this.detailTrenoActivityBuilderProvider)
          .c(SearchFragment2.class, (g.a.a) firstFragmentBuilderProvider)
          .c(MapFragment.class, (g.a.a) secondFragmentBuilderProvider)
          .a();
    }

    /**
     * This runs from the constructor, so both fragment providers are set before any injection
     * reads injectorMap. Otherwise those entries would hold null.
     */
    private void initialize(final MainNewActivity instance) {
      this.firstFragmentBuilderProvider =
          new g.a.a<FirstFragmentSubcomponent.FirstFragmentBuilder>() {
        @Override
        public FirstFragmentSubcomponent.FirstFragmentBuilder get() {
          return new FirstFragmentSubcomponentBuilder();
        }
      };
        this.secondFragmentBuilderProvider =
            new g.a.a<SecondFragmentSubcomponent.SecondFragmentBuilder>() {
                @Override
                public SecondFragmentSubcomponent.SecondFragmentBuilder get() {
                    return new SecondFragmentSubcomponentBuilder();
                }
            };
    }

    @Override
    public void a(MainNewActivity activity) {
      injectMainNewActivity(activity);
    }

    private MainNewActivity injectMainNewActivity(MainNewActivity instance) {
      dagger.android.support.c_2.b(instance, supportFragmentInjector());
      dagger.android.support.c_2.a(instance, fragmentInjector());
      return instance;
    }

    /**
     * Call c before b, as with the activity builders.
     */
    private final class FirstFragmentSubcomponentBuilder
        extends FirstFragmentSubcomponent.FirstFragmentBuilder {
      private SearchFragment2 fragment;

      @Override
      public FirstFragmentSubcomponent b() {
        e.b.g_2.a(fragment, SearchFragment2.class);
        return new FirstFragmentSubcomponentImpl(fragment);
      }

      @Override
      public void c(SearchFragment2 fragment) {
        this.fragment = e.b.g_2.b(fragment);
      }
    }

    private final class SecondFragmentSubcomponentBuilder
            extends SecondFragmentSubcomponent.SecondFragmentBuilder {
        private MapFragment fragment;

        @Override
        public SecondFragmentSubcomponent b() {
            e.b.g_2.a(fragment, MapFragment.class);
            return new SecondFragmentSubcomponentImpl(fragment);
        }

        @Override
        public void c(MapFragment fragment) {
            this.fragment = e.b.g_2.b(fragment);
        }
    }

    /**
     * The constructor ignores the fragment; injection sets only the view-model factory.
     */
    private final class FirstFragmentSubcomponentImpl
        implements FirstFragmentSubcomponent {

      private FirstFragmentSubcomponentImpl(SearchFragment2 instance) {
      }
      @Override
      public void a(SearchFragment2 fragment) {
        injectFirstFragment(fragment);
      }

      /**
       * The factory comes from the outer component's provider, so every SearchFragment2 receives
       * it from the same source.
       */
      private SearchFragment2 injectFirstFragment(SearchFragment2 instance) {
        ViewModelFactoryInjector.injectViewModelFactory(instance, viewModelProviderFactoryProvider.get());
        return instance;
      }
    }

    private final class SecondFragmentSubcomponentImpl
            implements SecondFragmentSubcomponent {

        private SecondFragmentSubcomponentImpl(MapFragment instance) {
        }
        /**
         * Nothing is set on MapFragment here; its injectorMap entry still lets the fragment be
         * passed to this method.
         */
        @Override
        public void a(MapFragment fragment) {
        }
    }

  }
}
