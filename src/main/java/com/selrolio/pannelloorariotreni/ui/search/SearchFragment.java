/*
 * Handles a search screen with three searches: a train by code, a station by name, and a route
 * between a departure and an arrival station for a chosen date and time slot. User actions are
 * passed to TrainSearchViewModel, and results come back through LiveData observed in
 * onViewCreated. Those results are routed to the handle methods, which start activities, show
 * dialogs or show toasts. Station suggestions for all three autocomplete fields arrive on one
 * stream, and the string key in each Pair picks which name and Station lists are refilled. Those
 * Station lists are later passed back to the view model to turn typed names into station codes.
 * Views are reached through findCachedView, so any code that touches them must run between
 * onViewCreated and onDestroyView.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.selrolio.pannelloorariotreni.DetailTrenoActivity;
import com.selrolio.pannelloorariotreni.Info;
import com.selrolio.pannelloorariotreni.StazioneActivity;
import com.selrolio.pannelloorariotreni.TextListAdapter;
import com.selrolio.pannelloorariotreni.TrainResult;
import com.selrolio.pannelloorariotreni.TreniActivity;
import com.selrolio.pannelloorariotreni.favorites.FavoritesActivity;
import com.selrolio.pannelloorariotreni.lookup.DatePickerFragment;
import com.selrolio.pannelloorariotreni.lookup.Station;
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;
import com.selrolio.pannelloorariotreni.model.Soluzione;
import com.selrolio.pannelloorariotreni.resource.OneTimeEvent;
import com.selrolio.pannelloorariotreni.resource.Resource;
import com.selrolio.pannelloorariotreni.ui.home.adapter.LastStationSearchedAdapter;
import com.selrolio.pannelloorariotreni.ui.home.adapter.LastTrainSearchedAdapter;
import com.selrolio.pannelloorariotreninew.R;

import dagger.android.support.AndroidSupportInjection;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for the date picker and for clicks in the recent-trains and
 * recent-stations lists.
 */
public final class SearchFragment extends HomeTabFragment implements DatePickerFragment.DateSelectionListener, LastTrainSearchedAdapter.OnTrainClickListener, LastStationSearchedAdapter.OnStationClickListener {
   /**
    * Maps a view id to its View for findCachedView; it is created on first lookup and emptied in
    * onDestroyView.
    */
   private HashMap viewCache;
   /**
    * Time-slot labels from R.array.fasceorarie, shown by the departure spinner; calculateRoute
    * sends only the selected position.
    */
   private ArrayList<CharSequence> spinnerItems;
   private Spinner spinnerPartenza;
   private TextListAdapter spinnerAdapter;
   /**
    * The three name adapters are built in onViewCreated over the matching Names lists and stay
    * null if no activity or base context was available; handleStationSuggestions dereferences them
    * without a check.
    */
   private ArrayAdapter<String> partenzaAdapter;
   private ArrayAdapter<String> arrivoAdapter;
   private ArrayAdapter<String> stazioneAdapter;
   /**
    * Backing list handed to trainsAdapter in onCreate; the observer refills this same instance
    * with clear and addAll, so the adapter keeps seeing it.
    */
   public ArrayList<TrainResult> trains;
   public LastTrainSearchedAdapter trainsAdapter;
   /**
    * Backing list for stationsAdapter, refilled in place in the same way as trains.
    */
   public ArrayList<com.selrolio.pannelloorariotreni.Station> stations;
   public LastStationSearchedAdapter stationsAdapter;
   /**
    * Filled by AndroidSupportInjection in onAttach, and it must be set before the first
    * getViewModel call, because the lazy initializer reads it then.
    */
   @Inject
   public ViewModelProvider.Factory viewModelFactory;
   /**
    * Builds the view model on first access, scoped to this fragment, so every getViewModel call
    * returns the same instance.
    */
   private final Lazy<TrainSearchViewModel> viewModelLazy;
   /**
    * The three keys tag suggestion requests in loadStationSuggestions and pick the target lists
    * when suggestions come back.
    */
   private final String partenzaKey;
   private final String arrivoKey;
   private final String stazioneKey;
   /**
    * Each Names list and the Stations list beside it are filled together in the same order, so the
    * name at index i belongs to the station at index i.
    */
   private ArrayList<String> partenzaNames;
   private ArrayList<Station> partenzaStations;
   private ArrayList<String> arrivoNames;
   private ArrayList<Station> arrivoStations;
   private ArrayList<String> stazioneNames;
   private ArrayList<Station> stazioneStations;

   public SearchFragment() {
      this.viewModelLazy = LazyKt.lazy(new Function0<TrainSearchViewModel>() {
         @Override
         public final TrainSearchViewModel invoke() {
            // The fragment itself is the ViewModelStoreOwner, so the view model lives as long as
            // this fragment, not the activity.
            return ViewModelProviders.of(SearchFragment.this, SearchFragment.this.getViewModelFactory()).get(TrainSearchViewModel.class);
         }
      });
      this.partenzaKey = "partenza";
      this.arrivoKey = "arrivo";
      this.stazioneKey = "stazione";
      this.partenzaNames = new ArrayList<>();
      this.partenzaStations = new ArrayList<>();
      this.arrivoNames = new ArrayList<>();
      this.arrivoStations = new ArrayList<>();
      this.stazioneNames = new ArrayList<>();
      this.stazioneStations = new ArrayList<>();
   }

   public final ArrayList<com.selrolio.pannelloorariotreni.Station> getLastStations() {
      return this.stations;
   }

   public final LastStationSearchedAdapter getLastStationsSearched() {
      return this.stationsAdapter;
   }

   public final ArrayList<TrainResult> getLastTrains() {
      return this.trains;
   }

   public final LastTrainSearchedAdapter getLastTrainsSearched() {
      return this.trainsAdapter;
   }

   public final ViewModelProvider.Factory getViewModelFactory() {
      return this.viewModelFactory;
   }

   /**
    * The first call triggers the lazy creation, so it is only valid after onAttach has injected
    * the factory.
    */
   public final TrainSearchViewModel getViewModel() {
      return this.viewModelLazy.getValue();
   }

   /**
    * The picker reports back through onDateSelected. With no activity, show receives a null
    * fragment manager.
    */
   public final void showDatePicker() {
      DatePickerFragment picker = new DatePickerFragment();
      picker.setListener(this);
      FragmentActivity activity = this.getActivity();
      picker.show(activity != null ? activity.getSupportFragmentManager() : null, "datePicker");
   }

   /**
    * The month is taken as zero-based and raised by 1, and both day and month are zero-padded to
    * two digits. For example, month 8 and day 3 give "03 - 09 - " followed by the year.
    * calculateRoute later sends this label text as the travel date.
    */
   public final void updateDateLabel(int year, int month, int day) {
      int monthNumber = month + 1;
      String monthText = String.valueOf(monthNumber);
      String dayText = String.valueOf(day);
      String paddedMonth = monthNumber < 10 ? "0" + monthNumber : monthText;
      String label = (day < 10 ? "0" + day : dayText) + " - " + paddedMonth + " - " + year;
      // The view must exist here, or the null result is dereferenced.
      TextView dateLabel = (TextView) this.findCachedView(R.id.datadestinazionelabel);
      dateLabel.setText(label);
   }

   @Override
   public void onAttach(Context context) {
      // Injection runs before super.onAttach, so viewModelFactory is already set for the rest of
      // the lifecycle.
      AndroidSupportInjection.inject(this);
      super.onAttach(context);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked for
      // this fragment.
      this.setHasOptionsMenu(true);
      // The recent lists and their adapters are created once per fragment instance; each
      // onViewCreated attaches these same adapters to the new RecyclerViews.
      this.trains = new ArrayList<>();
      FragmentActivity trainsActivity = this.getActivity();
      this.trainsAdapter = new LastTrainSearchedAdapter(trainsActivity, this.trains, this);
      this.stations = new ArrayList<>();
      FragmentActivity stationsActivity = this.getActivity();
      this.stationsAdapter = new LastStationSearchedAdapter(stationsActivity, this.stations, this);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // A null inflater skips inflating but still reaches super.
      if (inflater != null) {
         inflater.inflate(R.menu.menu_search, menu);
      }

      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.fragment_search, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Emptying the cache stops findCachedView from returning views of the destroyed layout when
      // a new view is created.
      this.clearViewCache();
      this.clearViewCache();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // A boxed id lets a null item be told apart from any real id.
      Integer itemId;
      if (item != null) {
         itemId = item.getItemId();
      } else {
         itemId = null;
      }

      // About opens Info without a custom transition; favorites opens with a slide from the right.
      if (itemId != null && itemId.intValue() == R.id.about) {
         this.startActivity(new Intent(this.getActivity(), Info.class));
         return true;
      }

      // A null item or any other item than favorites and about is left to super.
      if (itemId == null || itemId.intValue() != R.id.favorites) {
         return super.onOptionsItemSelected(item);
      } else {
         this.startActivity(new Intent(this.getActivity(), FavoritesActivity.class));
         Activity activity = this.getActivity();
         if (activity != null) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
         }

         return true;
      }
   }

   @Override
   public void clearViewCache() {
      // The map is still null if no lookup has happened yet.
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Memoizes findViewById by id. It returns null while getView() is null, and callers cast and
    * dereference the result, so they must only run while the view exists. A null lookup is stored,
    * but it reads back as a miss and is retried on the next call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // The id is boxed to an Integer key, which is the same key put uses below.
      View view = (View) this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         // A null result is stored too, but get returns null for it as well, so it is looked up
         // again next time.
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Reattaches the adapters made in onCreate to this view's RecyclerViews.
      RecyclerView lastTrainsList = (RecyclerView) this.findCachedView(R.id.rv_last_trains);
      lastTrainsList.setAdapter(this.trainsAdapter);
      RecyclerView lastStationsList = (RecyclerView) this.findCachedView(R.id.rv_last_stations);
      lastStationsList.setAdapter(this.stationsAdapter);
      AutoCompleteTextView destinationView = (AutoCompleteTextView) this.findCachedView(R.id.autocompletedestinazione);
      Resources resources = this.getResources();
      // -50 dp becomes -100 px on a screen with density 2.0, moving the dropdown
      // up.
      destinationView.setDropDownVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -50.0F, resources.getDisplayMetrics()));
      ((RelativeLayout) this.findCachedView(R.id.rl_loading_data)).setOnClickListener(NoOpClickListener.INSTANCE);
      // Only a non-null content from getContentIfNotHandled is handled, and a null event is
      // skipped.
      this.getViewModel().getTrainSearchResult().observe(this, new Observer<OneTimeEvent<Resource<ArrayList<TrainResult>>>>() {
         @Override
         public final void onChanged(OneTimeEvent<Resource<ArrayList<TrainResult>>> event) {
            if (event != null) {
               Resource<ArrayList<TrainResult>> state = event.getContentIfNotHandled();
               if (state != null) {
                  SearchFragment.this.handleTrainsState(state);
               }
            }

         }
      });
      // Shows or hides the loading overlay for every value the view model posts.
      this.getViewModel().getLoading().observe(this, new Observer<Boolean>() {
         @Override
         public final void onChanged(Boolean loading) {
            SearchFragment.this.showLoading(loading);
         }
      });
      this.getViewModel().getStationSuggestions().observe(this, new Observer<OneTimeEvent<Resource<Pair<String, ArrayList<Station>>>>>() {
         @Override
         public final void onChanged(OneTimeEvent<Resource<Pair<String, ArrayList<Station>>>> event) {
            if (event != null) {
               Resource<Pair<String, ArrayList<Station>>> state = event.getContentIfNotHandled();
               if (state != null) {
                  SearchFragment.this.handleStationSuggestions(state);
               }
            }

         }
      });
      // Route results from searchSolutions arrive here and go to handleRouteState.
      this.getViewModel().getTravelSolutions().observe(this, new Observer<OneTimeEvent<Resource<CalcolaViaggio>>>() {
         @Override
         public final void onChanged(OneTimeEvent<Resource<CalcolaViaggio>> event) {
            if (event != null) {
               Resource<CalcolaViaggio> state = event.getContentIfNotHandled();
               if (state != null) {
                  SearchFragment.this.handleRouteState(state);
               }
            }

         }
      });
      // A non-empty list shows the section and refills the shared list in place before refresh. An
      // empty list hides the section. A null value changes nothing.
      this.getViewModel().getLastTrains().observe(this, new Observer<List<? extends TrainResult>>() {
         @Override
         public final void onChanged(List<? extends TrainResult> list) {
            if (list != null) {
               if (!list.isEmpty()) {
                  LinearLayout lastTrainsLayout = (LinearLayout) SearchFragment.this.findCachedView(R.id.ll_last_train_searched);
                  lastTrainsLayout.setVisibility(View.VISIBLE);
                  SearchFragment.this.getLastTrains().clear();
                  SearchFragment.this.getLastTrains().addAll(list);
                  SearchFragment.this.getLastTrainsSearched().refresh();
               } else {
                  LinearLayout lastTrainsLayout = (LinearLayout) SearchFragment.this.findCachedView(R.id.ll_last_train_searched);
                  lastTrainsLayout.setVisibility(View.GONE);
               }
            }

         }
      });
      // Follows the same rules as the recent-trains observer, applied to the recent-stations
      // section.
      this.getViewModel().getLastStations().observe(this, new Observer<List<? extends com.selrolio.pannelloorariotreni.Station>>() {
         @Override
         public final void onChanged(List<? extends com.selrolio.pannelloorariotreni.Station> list) {
            if (list != null) {
               if (!list.isEmpty()) {
                  LinearLayout lastStationsLayout = (LinearLayout) SearchFragment.this.findCachedView(R.id.ll_last_station_searched);
                  lastStationsLayout.setVisibility(View.VISIBLE);
                  SearchFragment.this.getLastStations().clear();
                  SearchFragment.this.getLastStations().addAll(list);
                  SearchFragment.this.getLastStationsSearched().refresh();
               } else {
                  LinearLayout lastStationsLayout = (LinearLayout) SearchFragment.this.findCachedView(R.id.ll_last_station_searched);
                  lastStationsLayout.setVisibility(View.GONE);
               }
            }

         }
      });
      ((AppCompatButton) this.findCachedView(R.id.btn_search_train)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Sends the typed code and the Trenitalia radio state to searchTrain; the result comes
            // back through getTrainSearchResult.
            SearchFragment.this.hideKeyboard(it);
            TrainSearchViewModel viewModel = SearchFragment.this.getViewModel();
            AppCompatEditText codeField = (AppCompatEditText) SearchFragment.this.findCachedView(R.id.et_codice_treno_search);
            String code = String.valueOf(codeField.getText());
            RadioButton trenitaliaButton = (AppCompatRadioButton) SearchFragment.this.findCachedView(R.id.rb_trenitalia);
            viewModel.searchTrain(code, trenitaliaButton.isChecked());
         }
      });
      ((AppCompatButton) this.findCachedView(R.id.btn_search_station)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The typed name is resolved against the station suggestions already received for this
            // field.
            SearchFragment.this.hideKeyboard(it);
            AutoCompleteTextView stationField = (AppCompatAutoCompleteTextView) SearchFragment.this.findCachedView(R.id.et_name_station);
            SearchFragment.this.searchStation(stationField.getText().toString());
         }
      });
      ((AppCompatButton) this.findCachedView(R.id.calcolapercorsobutton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The route result arrives later through getTravelSolutions.
            SearchFragment.this.hideKeyboard(it);
            SearchFragment.this.calculateRoute();
         }
      });
      ((AppCompatEditText) this.findCachedView(R.id.et_codice_treno_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
         // Runs the same steps as the search button when the keyboard's search key is pressed.
         @Override
         public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the search action, and any other action
            // falls through to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               SearchFragment.this.hideKeyboard(v);
               TrainSearchViewModel viewModel = SearchFragment.this.getViewModel();
               AppCompatEditText codeField = (AppCompatEditText) SearchFragment.this.findCachedView(R.id.et_codice_treno_search);
               String code = String.valueOf(codeField.getText());
               RadioButton trenitaliaButton = (AppCompatRadioButton) SearchFragment.this.findCachedView(R.id.rb_trenitalia);
               viewModel.searchTrain(code, trenitaliaButton.isChecked());
               return true;
            } else {
               return false;
            }
         }
      });
      this.findCachedView(R.id.ib_swap_location).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            // The animated view and the view whose rotation is read are both found through the
            // cache.
            AnimationBuilder animation = ViewAnimator.animate(SearchFragment.this.findCachedView(R.id.ib_swap_location));
            float[] rotation = new float[1];
            View swapButton = SearchFragment.this.findCachedView(R.id.ib_swap_location);
            // The target is the current rotation plus 180, so each tap keeps turning in one
            // direction: 180 becomes 360, then 540.
            rotation[0] = swapButton.getRotation() + 180.0F;
            animation.rotation(rotation);
            // The fields are swapped only when the 200 ms animation stops, not when the tap
            // happens.
            animation.onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
               // Swaps departure and arrival, together with the stations matched for each.
               @Override
               public final void onStop() {
                  // The departure text is read before it is overwritten. Each setText fires the
                  // field's TextWatcher, which asks for fresh suggestions, so the swapped Station
                  // lists may be replaced again when those results arrive.
                  AutoCompleteTextView departureView = (AutoCompleteTextView) SearchFragment.this.findCachedView(R.id.autocompletepartenza);
                  String departure = departureView.getText().toString();
                  AutoCompleteTextView departureField = (AutoCompleteTextView) SearchFragment.this.findCachedView(R.id.autocompletepartenza);
                  AutoCompleteTextView arrivalView = (AutoCompleteTextView) SearchFragment.this.findCachedView(R.id.autocompletedestinazione);
                  departureField.setText(arrivalView.getText().toString());
                  ((AutoCompleteTextView) SearchFragment.this.findCachedView(R.id.autocompletedestinazione)).setText(departure);
                  // A copy is needed because both lists are cleared and refilled in place. Only
                  // the Station lists are swapped here; the name adapters are left as they are.
                  ArrayList<Station> swapped = new ArrayList<>();
                  swapped.addAll(SearchFragment.this.partenzaStations);
                  SearchFragment.this.partenzaStations.clear();
                  SearchFragment.this.partenzaStations.addAll(SearchFragment.this.arrivoStations);
                  SearchFragment.this.arrivoStations.clear();
                  SearchFragment.this.arrivoStations.addAll(swapped);
               }
            });
            animation.duration(200L);
            animation.start();
         }
      });
      // Kept in a field; calculateRoute reads the selected position through the view cache
      // instead.
      this.spinnerPartenza = (Spinner) this.findCachedView(R.id.spinnerpartenza);
      String[] timeSlotArray = this.getResources().getStringArray(R.array.fasceorarie);
      // copyOf and asList give a fixed-size list, and the ArrayList constructor copies it into a
      // growable one.
      List<String> timeSlots = Arrays.asList(Arrays.copyOf(timeSlotArray, timeSlotArray.length));
      this.spinnerItems = new ArrayList<CharSequence>(timeSlots);
      FragmentActivity spinnerActivity = this.getActivity();
      this.spinnerAdapter = new TextListAdapter(spinnerActivity, R.layout.spinner_item, this.spinnerItems);
      this.spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
      this.spinnerPartenza.setAdapter(this.spinnerAdapter);
      // Nothing reacts to a selection change.
      this.spinnerPartenza.setOnItemSelectedListener(new NoOpItemSelectedListener());
      ((TextView) this.findCachedView(R.id.datadestinazionelabel)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Tapping the date label opens the picker, which writes back into this same label.
            SearchFragment.this.showDatePicker();
         }
      });
      ((AutoCompleteTextView) this.findCachedView(R.id.autocompletepartenza)).addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            // Fires after every change, including typing, picking a suggestion and the
            // programmatic setText in the swap, and each time it asks for suggestions tagged with
            // the departure key.
            TrainSearchViewModel viewModel = SearchFragment.this.getViewModel();
            AutoCompleteTextView departureView = (AutoCompleteTextView) SearchFragment.this.findCachedView(R.id.autocompletepartenza);
            viewModel.loadStationSuggestions(departureView.getText().toString(), SearchFragment.this.partenzaKey);
         }

         @Override
         public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      ((AutoCompleteTextView) this.findCachedView(R.id.autocompletedestinazione)).addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            // Works like the departure watcher but tags requests with the arrival key.
            TrainSearchViewModel viewModel = SearchFragment.this.getViewModel();
            AutoCompleteTextView arrivalView = (AutoCompleteTextView) SearchFragment.this.findCachedView(R.id.autocompletedestinazione);
            viewModel.loadStationSuggestions(arrivalView.getText().toString(), SearchFragment.this.arrivoKey);
         }

         @Override
         public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      ((AppCompatAutoCompleteTextView) this.findCachedView(R.id.et_name_station)).addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            // Works like the departure watcher but tags requests with the station key used by the
            // station search.
            TrainSearchViewModel viewModel = SearchFragment.this.getViewModel();
            AutoCompleteTextView stationView = (AppCompatAutoCompleteTextView) SearchFragment.this.findCachedView(R.id.et_name_station);
            viewModel.loadStationSuggestions(stationView.getText().toString(), SearchFragment.this.stazioneKey);
         }

         @Override
         public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      // Name and station lists are rebuilt for each new view, and the adapter is made over the
      // name list. If getActivity() or its base context is null, the adapter field keeps its
      // previous value.
      this.partenzaNames = new ArrayList<>();
      // These replace the lists from the constructor, so suggestions and swaps from the previous
      // view are dropped.
      this.partenzaStations = new ArrayList<>();
      Activity partenzaActivity = this.getActivity();
      if (partenzaActivity != null) {
         Context baseContext = partenzaActivity.getBaseContext();
         if (baseContext != null) {
            this.partenzaAdapter = new ArrayAdapter<>(baseContext, R.layout.autocomplete_item, this.partenzaNames);
         }
      }

      ((AutoCompleteTextView) this.findCachedView(R.id.autocompletepartenza)).setAdapter(this.partenzaAdapter);
      this.arrivoNames = new ArrayList<>();
      this.arrivoStations = new ArrayList<>();
      Activity arrivoActivity = this.getActivity();
      if (arrivoActivity != null) {
         Context baseContext = arrivoActivity.getBaseContext();
         if (baseContext != null) {
            this.arrivoAdapter = new ArrayAdapter<>(baseContext, R.layout.autocomplete_item, this.arrivoNames);
         }
      }

      ((AutoCompleteTextView) this.findCachedView(R.id.autocompletedestinazione)).setAdapter(this.arrivoAdapter);
      this.stazioneNames = new ArrayList<>();
      this.stazioneStations = new ArrayList<>();
      Activity stazioneActivity = this.getActivity();
      if (stazioneActivity != null) {
         Context baseContext = stazioneActivity.getBaseContext();
         if (baseContext != null) {
            this.stazioneAdapter = new ArrayAdapter<>(baseContext, R.layout.autocomplete_item, this.stazioneNames);
         }
      }

      ((AppCompatAutoCompleteTextView) this.findCachedView(R.id.et_name_station)).setAdapter(this.stazioneAdapter);
   }

   /**
    * Only the first element is used, so data must not be empty. handleTrains calls this only with
    * exactly one element. A result index of 0 passes the train and station codes. Any other index
    * passes no station code, prefixes "NTV " to the long code and sets tipo to 1.
    */
   private final void openTrainDetail(ArrayList<TrainResult> data) {
      int type = data.get(0).getResultIndex();
      if (type == 0) {
         Activity activity = this.getActivity();
         // The application context is used when an activity exists; otherwise the Intent gets a
         // null context.
         Intent intent = new Intent(activity != null ? activity.getApplicationContext() : null, DetailTrenoActivity.class);
         intent.putExtra("codiceTreno", data.get(0).getTrainCode());
         intent.putExtra("codiceStazione", data.get(0).getStationCode());
         // The long code is left empty for this kind of result.
         intent.putExtra("codiceTrenoLungo", "");
         this.startActivity(intent);
         Activity currentActivity = this.getActivity();
         if (currentActivity != null) {
            currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
         }
      } else {
         Activity activity = this.getActivity();
         Intent intent = new Intent(activity != null ? activity.getApplicationContext() : null, DetailTrenoActivity.class);
         intent.putExtra("codiceTreno", data.get(0).getTrainCode());
         intent.putExtra("codiceTrenoLungo", "NTV " + data.get(0).getTrainCode());
         intent.putExtra("tipo", 1);
         this.startActivity(intent);
         Activity currentActivity = this.getActivity();
         if (currentActivity != null) {
            currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
         }
      }

   }

   /**
    * SUCCESS passes the list on and ERROR shows a toast; any other status, loading included, is
    * ignored here because the loading overlay has its own observer.
    */
   private final void handleTrainsState(Resource<ArrayList<TrainResult>> state) {
      switch (state.getStatus()) {
         case SUCCESS:
            this.handleTrains(state.getData());
            break;
         case ERROR:
            Toast.makeText(this.getActivity(), "Errore nel caricamento, riprova", Toast.LENGTH_SHORT).show();
            break;
         default:
            break;
      }

   }

   /**
    * A positive solution count opens TreniActivity with the whole CalcolaViaggio parcelled under
    * "soluzioniViaggio". A count of zero, or no solutions list at all, shows a warning dialog instead.
    */
   private final void handleRouteState(Resource<CalcolaViaggio> state) {
      switch (state.getStatus()) {
         case SUCCESS: {
            CalcolaViaggio journey = state.getData();
            List<Soluzione> solutions;
            Integer solutionCount;
            // A null journey or a null solutions list counts as zero solutions.
            if (journey != null && (solutions = journey.getSolutions()) != null) {
               solutionCount = solutions.size();
            } else {
               solutionCount = 0;
            }

            if (solutionCount.intValue() > 0) {
               Bundle bundle = new Bundle();
               bundle.putParcelable("soluzioniViaggio", state.getData());
               // The break skips the no-solutions dialog below.
               this.startActivity((new Intent(this.getActivity(), TreniActivity.class)).putExtras(bundle));
               break;
            }

            // Without an activity, no dialog is shown and the result is dropped.
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               this.buildDialog(activity, "Attenzione", "Non sono presenti soluzioni che rispettano i criteri che hai scelto", "ok");
            }
            break;
         }
         case ERROR: {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               // An ERROR result is shown as input error: departure and arrival must be chosen
               // from the suggestions.
               this.buildDialog(activity, "Errore", "controlla i dati inseriti , partenza e arrivo devono essere scelte dai suggerimenti", "ok");
            }
            break;
         }
         default:
            break;
      }

   }

   /**
    * The Pair's first value picks the departure, arrival or station lists; null data or an unknown
    * key changes nothing. The status is not checked, so any state carrying data is applied. In
    * each branch the Station list and the adapter are cleared and refilled in the same order, then
    * filtered with the field's current text so the dropdown shows the new names.
    */
   private final void handleStationSuggestions(Resource<Pair<String, ArrayList<Station>>> state) {
      Pair<String, ArrayList<Station>> departureSuggestions = state.getData();
      if (this.partenzaKey.equals(departureSuggestions != null ? departureSuggestions.getFirst() : null)) {
         this.partenzaStations.clear();
         // ArrayAdapter notifies on each clear and add by default; the explicit
         // notifyDataSetChanged follows the whole refill.
         this.partenzaAdapter.clear();
         this.partenzaStations.addAll(state.getData().getSecond());
         for (Station elem : state.getData().getSecond()) {
            this.partenzaAdapter.add(elem.getName());
         }

         this.partenzaAdapter.notifyDataSetChanged();
         // Filtering with the current text rebuilds the visible dropdown, since new items alone do
         // not reopen it; the null listener means no callback.
         Filter filter = this.partenzaAdapter.getFilter();
         AutoCompleteTextView departureView = (AutoCompleteTextView) this.findCachedView(R.id.autocompletepartenza);
         filter.filter(departureView.getText(), null);
      } else {
         Pair<String, ArrayList<Station>> arrivalSuggestions = state.getData();
         if (this.arrivoKey.equals(arrivalSuggestions != null ? arrivalSuggestions.getFirst() : null)) {
            this.arrivoStations.clear();
            this.arrivoAdapter.clear();
            this.arrivoStations.addAll(state.getData().getSecond());
            this.arrivoAdapter.clear();
            for (Station elem : state.getData().getSecond()) {
               this.arrivoAdapter.add(elem.getName());
            }

            this.arrivoAdapter.notifyDataSetChanged();
            Filter filter = this.arrivoAdapter.getFilter();
            AutoCompleteTextView arrivalView = (AutoCompleteTextView) this.findCachedView(R.id.autocompletedestinazione);
            filter.filter(arrivalView.getText(), null);
         } else {
            Pair<String, ArrayList<Station>> stationSuggestions = state.getData();
            if (this.stazioneKey.equals(stationSuggestions != null ? stationSuggestions.getFirst() : null)) {
               this.stazioneStations.clear();
               this.stazioneAdapter.clear();
               this.stazioneStations.addAll(state.getData().getSecond());
               this.stazioneAdapter.clear();
               for (Station elem : state.getData().getSecond()) {
                  this.stazioneAdapter.add(elem.getName());
               }

               this.stazioneAdapter.notifyDataSetChanged();
               Filter filter = this.stazioneAdapter.getFilter();
               AutoCompleteTextView stationView = (AppCompatAutoCompleteTextView) this.findCachedView(R.id.et_name_station);
               filter.filter(stationView.getText(), null);
            }
         }
      }

   }

   /**
    * Exactly one result opens its detail, zero results show a toast, and null or two or more
    * results show the choice dialog. For example, two trains with the same code open the dialog,
    * and the one picked comes back here as a one-element list.
    */
   private final void handleTrains(ArrayList<TrainResult> data) {
      if (data != null && data.size() == 1) {
         this.openTrainDetail(data);
      } else if (data != null && data.size() == 0) {
         Toast.makeText(this.getActivity(), "nessun risultato, controlla il codice inserito", Toast.LENGTH_SHORT).show();
      } else {
         this.showTrainChoiceDialog(data);
      }

   }

   /**
    * Each item is labelled with the train code and description in the same order as data, so the
    * chosen index maps straight back to its TrainResult. The dialog cannot be cancelled, and item
    * 0 is preselected.
    */
   private final void showTrainChoiceDialog(final ArrayList<TrainResult> data) {
      ArrayList<String> items = new ArrayList<>();
      if (data != null) {
         for (TrainResult train : data) {
            items.add(train.getTrainCode() + " - partito da -  " + train.getTrainDescription());
         }
      }

      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
         builder.title("Trovati più treni con questo codice");
         builder.content("Scegli il treno che ti interessa");
         builder.cancelable(false);
         builder.items(items);
         builder.positiveText("Info");
         builder.onPositive(DismissDialogListener.INSTANCE);
         builder.itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public final boolean onSelection(MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
               // A negative index means nothing is selected, and the dialog then stays open.
               if (which > -1) {
                  materialDialog.dismiss();
                  ArrayList<TrainResult> selected = new ArrayList<>();
                  if (data != null) {
                     // The choice is wrapped in a one-element list so handleTrains goes straight
                     // to openTrainDetail.
                     TrainResult train = data.get(which);
                     if (train != null) {
                        selected.add(train);
                     }
                  }

                  SearchFragment.this.handleTrains(selected);
               }

               // Returning true accepts the selection.
               return true;
            }
         });
         builder.show();
      }

   }

   /**
    * The name is matched against the stations last suggested for this field. A code of "-1",
    * compared case-insensitively, means no match and shows a dialog. Otherwise a Station is built
    * from the typed name and the code, with coordinates of 0.0. It is saved to the recent stations
    * and passed to StazioneActivity inside a bundle under the extra "bundle".
    */
   private final void searchStation(String value) {
      String stationCode = this.getViewModel().findStationCode(value, this.stazioneStations);
      if (StringsKt.equals(stationCode, "-1", true)) {
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            this.buildDialog(activity, "Attenzione", "Scegli il nome della stazione tra i sugggerimenti proposti", "ok");
         }
      } else {
         com.selrolio.pannelloorariotreni.Station station = new com.selrolio.pannelloorariotreni.Station(value, stationCode, 0.0D, 0.0D);
         this.getViewModel().saveLastStation(station);
         Bundle bundle = new Bundle();
         bundle.putParcelable("stazione", station);
         Intent intent = new Intent(this.getActivity(), StazioneActivity.class);
         intent.putExtra("bundle", bundle);
         this.startActivity(intent);
      }

   }

   private final void showLoading(Boolean loading) {
      // The Boolean is unboxed here. While the overlay is visible, its click listener takes the
      // taps, so they do not reach the form underneath.
      if (loading) {
         RelativeLayout loadingLayout = (RelativeLayout) this.findCachedView(R.id.rl_loading_data);
         loadingLayout.setVisibility(View.VISIBLE);
      } else {
         RelativeLayout loadingLayout = (RelativeLayout) this.findCachedView(R.id.rl_loading_data);
         loadingLayout.setVisibility(View.GONE);
      }

   }

   /**
    * Collects the two typed names, the Station lists that resolve them, the spinner position and
    * the date label text. The view model does the matching and posts the result to
    * getTravelSolutions.
    */
   private final void calculateRoute() {
      TrainSearchViewModel viewModel = this.getViewModel();
      AutoCompleteTextView departureView = (AutoCompleteTextView) this.findCachedView(R.id.autocompletepartenza);
      String partenza = departureView.getText().toString();
      AutoCompleteTextView arrivalView = (AutoCompleteTextView) this.findCachedView(R.id.autocompletedestinazione);
      String arrivo = arrivalView.getText().toString();
      ArrayList<Station> departureStations = this.partenzaStations;
      ArrayList<Station> arrivalStations = this.arrivoStations;
      Spinner timeSlotSpinner = (Spinner) this.findCachedView(R.id.spinnerpartenza);
      int selectedItemPosition = timeSlotSpinner.getSelectedItemPosition();
      TextView dateLabel = (TextView) this.findCachedView(R.id.datadestinazionelabel);
      viewModel.searchSolutions(partenza, arrivo, departureStations, arrivalStations, selectedItemPosition, dateLabel.getText().toString());
   }

   @Override
   public void onStationClick(com.selrolio.pannelloorariotreni.Station station) {
      // A null station is not saved, but StazioneActivity is still started with a null "stazione"
      // parcelable.
      if (station != null) {
         this.getViewModel().saveLastStation(station);
      }

      Bundle bundle = new Bundle();
      bundle.putParcelable("stazione", station);
      Intent intent = new Intent(this.getActivity(), StazioneActivity.class);
      intent.putExtra("bundle", bundle);
      this.startActivity(intent);
   }

   /**
    * A tapped recent train takes the same path as a single search result; a null train is ignored.
    */
   @Override
   public void onTrainClick(TrainResult train) {
      ArrayList<TrainResult> selected = new ArrayList<>();
      if (train != null) {
         selected.add(train);
         this.handleTrains(selected);
      }

   }

   @Override
   public void onDateSelected(int year, int month, int day) {
      // Rewrites the date label that calculateRoute reads.
      this.updateDateLabel(year, month, day);
   }
}
