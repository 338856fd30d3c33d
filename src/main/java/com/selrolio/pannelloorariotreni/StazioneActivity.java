/*
 * Shows the departures and arrivals of one railway station on two pager tabs, and lets the user
 * mark it as a favourite, switch to one of its child stations, or start a tracking service for a
 * train. onCreate takes the Station from the launching Intent or the saved bundle. onResume then
 * starts background StationFetchTask jobs that fetch JSON over HTTP, turn it into TrainInfo lists
 * or child Station lists, and hand the results to the TrainListFragment pages on the main thread.
 * The station, its name and the selected child index are static fields shared by the activity, the
 * fetch tasks and the static fragment class. The pendingTasks counter decides when the toolbar
 * progress indicator is removed. Favourites are kept as a Gson-serialized Favorites object under a
 * single PreferenceStore key.
 */
package com.selrolio.pannelloorariotreni;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selrolio.pannelloorariotreni.favorites.Favorites;
import com.selrolio.pannelloorariotreni.favorites.StazioniFav;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class StazioneActivity extends BaseActivity {

	/**
	 * Also used as the analytics screen name sent in onCreate.
	 */
	public String logTag = "MAINACTIVITY";
	/**
	 * Built with this activity; onCreate calls showAdIfDue only after the pager and tabs are set
	 * up.
	 */
	private final PanelController panelController = new PanelController(this);
	private Tracker tracker;
	public SectionsPagerAdapter pagerAdapter;
	/**
	 * Static so getPageFragment can build fragment tags from its id; it is set in onCreate and
	 * read by the tasks, the dialog and the fragment lookups.
	 */
	public static ViewPager pager;
	private Intent serviceIntent;
	/**
	 * Static so the static TrainListFragment and each StationFetchTask read the same station;
	 * onCreate and onRestoreInstanceState replace it from the intent or the saved bundle.
	 */
	private static Station station; // istanza per la stazione corrente
	/**
	 * Name shown in the toolbar title and used to find the selected child by a case-insensitive
	 * name match.
	 */
	private static String currentStation; // nome stazione corrente
	/**
	 * Index into station.getChildren(); each task copies it in onPreExecute, so a change made
	 * after execute() does not affect a task that is already running.
	 */
	private static int currentStationPos; // posizione stazione corrente
	private TabLayout tabLayout;
	/**
	 * Incremented right after each execute() and decremented in onPostExecute. Both run on the
	 * main thread, so a result can never be counted before its task is added. The indicator is
	 * removed only when the count returns to zero.
	 */
	private int pendingTasks = 0; // numero di tasks in esecuzione in async task
	private Menu menu;
	/**
	 * loading records whether the progress view is showing, so onPrepareOptionsMenu can restore it
	 * after the menu is rebuilt; errorShown limits the network toast to one per batch of tasks.
	 */
	private boolean loading = false, errorShown = false;
	private MaterialDialog dialog;
	/**
	 * Kept only so onDestroy can cancel each task that may still be running.
	 */
	private StationFetchTask departuresTask, arrivalsTask, stationsListTask, secondDeparturesTask, secondArrivalsTask, currentPageTask;
	/**
	 * openedFromIntent is set by a fresh start in onCreate and consumed once by onResume; favorite
	 * caches the star state between menu preparations.
	 */
	private boolean openedFromIntent = false, favorite = false;



	@Override
	public void finish() {
		// The custom exit transition is applied after super.finish() so it replaces the default
		// close animation.
		super.finish();
		// closing animation
		overridePendingTransition(R.anim.scroll_left_inverted, R.anim.scroll_right_out);
	}

	/**
	 * Reloads both pages for the station named by currentStation, which the child picker sets just
	 * before calling this method.
	 */
	protected void refresh() {
		// Reloads only when currentStation differs, ignoring case, from the text getTitle() returns. The
		// same name is then passed to setTitle(), so a repeated call for the same station does nothing.
		if (!getSupportActionBar().getTitle().toString().equalsIgnoreCase(currentStation)) {
			getSupportActionBar().setTitle(currentStation);
			// effettuo il refresh
			((TrainListFragment) getPageFragment(0)).clearList();
			((TrainListFragment) getPageFragment(1)).clearList();
			// Set before the tasks start so that a menu rebuild while they run shows the progress
			// indicator again.
			loading = true;
			showLoading(true);

			// Departures (type 0) and arrivals (type 1) are fetched separately, and each result
			// updates only its own page.
			departuresTask = new StationFetchTask();
			departuresTask.setActivity(this);
			departuresTask.setTaskType(0);
			departuresTask.execute();
			pendingTasks++;
			arrivalsTask = new StationFetchTask();
			arrivalsTask.setActivity(this);
			arrivalsTask.setTaskType(1);
			arrivalsTask.execute();
			pendingTasks++;

            if (station.getChildren().size() > 0) {
                station.getChildren().get(currentStationPos).getCode();
            }
            else
                station.getCode();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker comes from the application object, so all screens share one tracker
		// instance.
		tracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);
		tracker.setScreenName(logTag);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		Intent intent = getIntent();

		// Restoring from saved state reloads only the station here; currentStation and
		// currentStationPos are filled in later by onRestoreInstanceState.
		if (savedInstanceState != null && savedInstanceState.getParcelable("updatestation") != null) {
			// se devo solo ripristinare i dati
			station = savedInstanceState.getParcelable("updatestation");
		} else {
			// On a fresh start the station arrives as the parcelable "stazione" inside the
			// "bundle" extra, and openedFromIntent makes onResume start the first load.
			if (intent != null) {
				Bundle bundle = intent.getBundleExtra("bundle");
				station = bundle.getParcelable("stazione");
			    currentStation = station.getName();
				openedFromIntent=true;
			}
		}
		// Costruisco l'ActionBar
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		
		// The adapter is created before being attached so that the TabLayout can read its two page
		// titles.
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		tabLayout = findViewById(R.id.tabs);
		// setupWithViewPager takes the tab labels from the adapter's getPageTitle.
		tabLayout.setupWithViewPager(pager);

		panelController.showAdIfDue();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Stored because showLoading and onPrepareOptionsMenu look up items through this field
		// rather than through a parameter.
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stazione_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the background work, and a cancelled AsyncTask does not call
		// onPostExecute, so no result reaches the destroyed activity.
		if (currentPageTask!=null)
		currentPageTask.cancel(true);
		if (departuresTask!=null)
			departuresTask.cancel(true);
		if (arrivalsTask!=null)
			arrivalsTask.cancel(true);
		if (stationsListTask!=null)
			stationsListTask.cancel(true);
		if (secondDeparturesTask!=null)
			secondDeparturesTask.cancel(true);
		if (secondArrivalsTask!=null)
			secondArrivalsTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Toggles the current station in the favourites list stored as JSON in preferences.
		if (id == R.id.action_fav1) {
			PreferenceStore pref = new PreferenceStore(StazioneActivity.this);


			StazioniFav s = new StazioniFav(station.getName(), station.getCode());

			// When nothing is stored yet, Gson returns null for the missing text and an empty
			// Favorites object is used in its place.
			String jsonFav = pref.get(PreferenceStore.KEY_JSON_FAVORITES, String.class);
			Gson gson = new Gson();
			Favorites favorites = gson.fromJson(jsonFav, Favorites.class);
			if (favorites == null)
				favorites = new Favorites();

			// The assignment records whether the station is already a favourite, and that value
			// picks the branch: remove it if present, add it if not.
			if (favorite = favorites.isPresentStation(station.getCode())) {
				favorites.deleteStazione(station.getCode());
				item.setIcon(R.drawable.ic_action_not_important);
				jsonFav = gson.toJson(favorites);
				pref.put(PreferenceStore.KEY_JSON_FAVORITES, jsonFav);
				// Flipped after saving so that the field matches the new stored state.
				favorite = !favorite;
			} else {
				item.setIcon(R.drawable.ic_action_important);
				favorites.getStazioniFav().add(s);
				jsonFav = gson.toJson(favorites);
				pref.put(PreferenceStore.KEY_JSON_FAVORITES, jsonFav);
				favorite = !favorite;
				View star = findViewById(R.id.action_fav1);
				// The star shrinks from 1.4 times its size back to normal around its centre over
				// 200 ms.
				Animation scale = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setFillAfter(true);
				scale.setDuration(200);
				scale.setRepeatMode(Animation.REVERSE);

				scale.setInterpolator(new LinearInterpolator());

				star.startAnimation(scale);

			}
			// Causes onPrepareOptionsMenu to run again, which reads the preferences once more and
			// sets the star icon to match what was saved.
			invalidateOptionsMenu();
			return true;
		}
		// Reloads only the visible page. It first looks up currentStation among the children; if
		// no child matches, currentStationPos keeps its previous value.
		if (id == R.id.action_changestation) {
			int i = 0;
			boolean trovato = false;
			while (i < station.getChildren().size() && !trovato) {
				if (station.getChildren().get(i).getName().equalsIgnoreCase(currentStation)) {
					trovato = true;
					currentStationPos = i;
				}
				i++;
			}
			currentPageTask = new StationFetchTask();
			currentPageTask.setActivity(this);
			// The pager index doubles as the task type: page 0 loads departures and page 1 loads
			// arrivals.
			currentPageTask.setTaskType(pager.getCurrentItem());
			currentPageTask.execute();
			// showLoading follows the counter increment, so onPostExecute can remove the indicator
			// once this task finishes.
			pendingTasks++;
			showLoading(true);
			return true;
		}
		if (id == R.id.action_changestations2) {


			// Lists the child station names in list order, so the clicked index is also the index
			// into station.getChildren().
			AlertDialog.Builder builder = new AlertDialog.Builder(StazioneActivity.this, R.style.stationdialogtheme);
			final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.select_dialog_singlechoice_material);
			for (int j = 0; j < station.getChildren().size(); j++)
				adapter.add(station.getChildren().get(j).getName());

			builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});


			// Selecting an entry updates the shared position and name and then calls refresh,
			// which reloads only if that name differs from the current title.
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int position) {

					String stationName = adapter.getItem(position);

					currentStationPos = position;
					currentStation = stationName;

					refresh();


				}
			});
			builder.show();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Uses the menu saved in onCreateOptionsMenu to set the star from the stored favourites.
		MenuItem item = this.menu.findItem(R.id.action_fav1);
		item.setVisible(true);
		PreferenceStore pref = new PreferenceStore(StazioneActivity.this);
		String jsonFav = pref.get(PreferenceStore.KEY_JSON_FAVORITES, String.class);
		Gson gson = new Gson();
		Favorites favorites = gson.fromJson(jsonFav, Favorites.class);
		// If no favourites are stored, favorite keeps its previous value rather than being reset.
		if (favorites != null) {
			favorite = favorites.isPresentStation(station.getCode());

		}
		if (favorite)
			item.setIcon(R.drawable.ic_action_important);
		else
			item.setIcon(R.drawable.ic_action_not_important);

		MenuItem item2 = this.menu.findItem(R.id.action_changestations2);
		// The child-station picker is offered only when the station has children, for example
		// after the type 2 task has added them.
		if (station != null)
			item2.setVisible((station.getChildren().size() > 0));

		// Rebuilding the menu removes the progress action view, so it is put back while a load is
		// still running.
		if (loading)
			showLoading(true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and fills in the name and position that onCreate does not restore.
		if (savedInstanceState != null && savedInstanceState.getParcelable("updatestation") != null) {
			// se devo solo ripristinare i dati
			station = savedInstanceState.getParcelable("updatestation");
		}
		if (savedInstanceState != null && savedInstanceState.getString("currentstation") != null) {
			currentStation = savedInstanceState.getString("currentstation");

		} else {
			// With no saved name, the parent station's own name is used.
			currentStation = station.getName();

		}
		getSupportActionBar().setTitle(currentStation);

		// The child index is restored only when the station has children, so an index is never
		// kept without a list to point into.
		if (savedInstanceState != null && station.getChildren().size() > 0) {
			currentStationPos = savedInstanceState.getInt("currentstationpos");
			Log.d("Lettura curremtpos", "lota: " + currentStationPos);
			savedInstanceState.putInt("currentstationpos", 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Caricamento iniziale dei dati
		if (openedFromIntent) {
			currentStationPos=0;
			openedFromIntent=false;
			getSupportActionBar().setTitle(currentStation);
			loading = true;
			showLoading(true);
			// Type 2 fetches the child stations. execute() queues tasks on AsyncTask's default
			// serial executor, so they run one after another in the order they were started.
			stationsListTask = new StationFetchTask();
			stationsListTask.setActivity(this);
			stationsListTask.setTaskType(2);
			stationsListTask.execute();
			pendingTasks++;
			// onPreExecute runs at execute(), before the child list arrives. With no children yet
			// and position 0, this task and the next one query the parent station's code.
			secondDeparturesTask = new StationFetchTask();
			secondDeparturesTask.setActivity(this);
			secondDeparturesTask.setTaskType(0);
			secondDeparturesTask.execute();
			pendingTasks++;
			secondArrivalsTask = new StationFetchTask();
			secondArrivalsTask.setActivity(this);
			secondArrivalsTask.setTaskType(1);
			secondArrivalsTask.execute();
			pendingTasks++;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Salvataggio dei dati per un ripristino dello stato
		super.onSaveInstanceState(savedInstanceState);
		Log.d("meX", "ci sono onrestored");
		// These keys are read back by onCreate and onRestoreInstanceState.
		savedInstanceState.putString("currentstation", currentStation);
		savedInstanceState.putParcelable("updatestation", station);
		savedInstanceState.putInt("currentstationpos", currentStationPos);
	}

	@Override
	protected int getLayoutResource() {

		return R.layout.activity_stazione;
	}

	/**
	 * Shows or hides a progress bar inside the station-refresh menu item. This does nothing until
	 * the menu exists, and loading changes only when that item is found.
	 */
	public void showLoading(boolean enabled) {
		if (menu != null) {
			// get your item here
			final MenuItem actionItem = menu.findItem(R.id.action_changestation);

			if (actionItem != null) {
				if (enabled) {
					actionItem.setActionView(R.layout.toolbar_progressbar);
					loading = true;
				} else {
					actionItem.setActionView(null);
					loading = false;
				}

			}
		}

	}

	/**
	 * Runs one HTTP query off the main thread. Types 0, 1 and 2 load departures, arrivals and
	 * child stations. The result is an ArrayList on success or an error String otherwise, and
	 * onPostExecute branches on which one it receives.
	 */
	private class StationFetchTask extends AsyncTask<Void, Void, Object> {

		private StazioneActivity activity;
		private int stationPos, taskType;
		private boolean hasNoStations = false;

		/**
		 * Both arguments are ignored; the method returns true when the device's default time zone
		 * is not in daylight time at this moment.
		 */
		private boolean isStandardTime(int month, int dayOfMonth) {

			return !TimeZone.getDefault().inDaylightTime(new Date());

		}
		public void setActivity(StazioneActivity activity) {
			this.activity = activity;
		}

		public void setTaskType(int value) {
			this.taskType = value;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Every result, good or bad, lowers the pending count first, so failed tasks still let
			// the indicator go away.
			try {
				if (activity != null) {
					activity.pendingTasks--;
					if (activity.pendingTasks == 0) {
						activity.showLoading(false);
						loading = false;
					}
				}
				// Train lists go to the page whose index equals taskType; station lists are added
				// to the shared station's children.
				if (result != null && result instanceof ArrayList<?>) {
					if (taskType != 2) {
						// A page the pager has not created yet returns null, and the result for
						// that page is dropped.
						if (getPageFragment(taskType) != null)
							((TrainListFragment) getPageFragment(taskType)).updateList((ArrayList<TrainInfo>) result);
					} else {
						if (((ArrayList<Station>) result).size() > 0) {
							station.getChildren().addAll(((ArrayList<Station>) result));
						}
						// Rebuilds the menu so that the child-station picker becomes visible once
						// children exist.
						invalidateOptionsMenu();
					}
				} else if (result != null && result instanceof String && !errorShown) {
					errorShown = true;
					Toast.makeText(activity, "Problema di rete, i dati non saranno completi, controllare la connessione dati", Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				// An exception here, for example from a fragment without a view, is logged and the
				// result is discarded.
				Log.d("Eccezione thread", "Catturata!", e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Each task clears the flag when it starts. A batch's tasks all start before any
			// result is delivered, so one toast at most appears per batch.
			errorShown = false;

			// The position and whether children exist are read here on the main thread, and
			// doInBackground uses these copies.
			this.stationPos = currentStationPos;
			this.hasNoStations = station.getChildren().size() > 0 ? false : true;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				ArrayList<TrainInfo> trains = new ArrayList<TrainInfo>();
                ArrayList<Station> stationsList = new ArrayList<>();

				StringBuilder stringBuilder = new StringBuilder("");
				String url = null;
				// Returned by every handled failure path, so onPostExecute receives a String.
				String info = "interneterror";
				HttpURLConnection connessione = null;
                Boolean connected = false;

				try {
					ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					// Without an active or connecting network, no request is made and the else
					// branch raises an error that is caught below.
					if (netInfo != null && netInfo.isConnectedOrConnecting())
						connected = true;
					else
						connected = false;

					if (connected) {
						Calendar calendar = Calendar.getInstance();
						// weekday is the three-letter English weekday.
						// month is the three-letter English month, day has no leading zero, and
						// time is HH:mm:ss in the device zone.
						String weekday = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US).substring(0, 3);
						String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US).substring(0, 3);
						// These numeric values are passed only to isStandardTime, which does not
						// use them.
						int monthInt = calendar.get(Calendar.MONTH);
						String day = String.valueOf(calendar.get(Calendar.DATE));
						int dayInt = calendar.get(Calendar.DATE);
						String year = String.valueOf(calendar.get(Calendar.YEAR));
						// Formatted in the device's default time zone; for example 9:05:03 becomes
						// 09:05:03.
						String time = new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
                        String currentStationCode;


						// A child station is used whenever one is selected or children exist. If
						// the index is out of range, the catch falls back to the parent code. With
						// no children and position 0, the parent code is used.
						if (this.stationPos != 0 || hasNoStations == false) {

                            // se la stazione figlia non esiste si usa quella principale
                            try {
                                // stationPos can be past the end of the children list, and the
                                // resulting exception falls back to the parent code.
                                currentStationCode = station.getChildren().get(stationPos).getCode();
                            } catch (Exception e) {
                                currentStationCode = station.getCode();
                            }

                            } else
                            {
                                currentStationCode = station.getCode();
                            }

						if (taskType == 0) {
							// The date parts are joined by URL-encoded spaces, and the closing
							// offset suffix is chosen by isStandardTime; for example a day of 5 is
							// written as 5, with no leading zero.
							url = isStandardTime(monthInt, dayInt) ? "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/partenze/" + currentStationCode + "/" + weekday + "+%20" + month + "%20" + day + "%20" + year + "%20" + time
									+ "%20GMT+0100%20(ora%20legale%20Europa%20occidentale)" : "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/partenze/" + currentStationCode + "/" + weekday + "+%20" + month + "%20" + day + "%20"
									+ year + "%20" + time + "%20GMT+0200%20(ora%20legale%20Europa%20occidentale)";
						} else if (taskType == 1) {

							url = isStandardTime(monthInt, dayInt) ? "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/arrivi/" + currentStationCode + "/" + weekday + "+%20" + month + "%20" + day + "%20" + year + "%20" + time
									+ "%20GMT+0100%20(ora%20legale%20Europa%20occidentale)" : "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/arrivi/" + currentStationCode + "/" + weekday + "+%20" + month + "%20" + day + "%20"
									+ year + "%20" + time + "%20GMT+0200%20(ora%20legale%20Europa%20occidentale)";

						} else {
							// The child-station query takes only the station code and no date.
							url = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/elencoStazioniCitta/"+ currentStationCode;
						}

						URL requestUrl = new URL(url);

						connessione = (HttpURLConnection) requestUrl.openConnection();
						connessione.setRequestMethod("GET");
						// Connecting and reading each time out after 15000 ms, and the resulting
						// IOException is returned as the error string.
						connessione.setConnectTimeout(15000);
						connessione.setReadTimeout(15000);
						connessione.connect();

						int status = connessione.getResponseCode();
						// Any status other than 200 returns the error string without reading the
						// body.
						if (status == HttpURLConnection.HTTP_OK) {

							BufferedReader reader = new BufferedReader(new InputStreamReader(connessione.getInputStream()));
							String line;
							while ((line = reader.readLine()) != null) {
								stringBuilder.append(line);
							}
							reader.close();
						} else {
							return info;
						}

						// The text is patched before parsing so that empty array slots become
						// null. The three-comma pattern goes first because a single pass on two
						// commas over ",,," leaves one gap: "[1,,,2]" becomes "[1,null,null,2]"
						// and "[1,,2]" becomes "[1,null,2]".
						String jsonText = stringBuilder.toString().replaceAll(",,,", ",null,null,").replaceAll(",,", ",null,");
						JSONArray array = new JSONArray(jsonText);
						int totaleTreni = 0;

						if (taskType == 0) {
							totaleTreni = array.length();
							for (int i = 0; i < totaleTreni; i++) {
								try {
									JSONObject json = array.getJSONObject(i);
									// For a JSON null, getString returns the text "null", which is
									// shown as "N/A"; the replacement also applies to "null"
									// anywhere inside a value.
									String codiceTreno = json.getString("numeroTreno").replace("null", "N/A");
									String categoria = json.getString("categoria").replace("null", "N/A");
									String compNumeroTreno = json.getString("compNumeroTreno").replace("null", "N/A");
									String destinazione = json.getString("destinazione").replace("null", "N/A");
									String orario = json.getString("compOrarioPartenza").replace("null", "N/A");
									// Spaces are removed from platform labels so that "1 Est"
									// becomes "1Est"; the trim and regex below remove any
									// remaining whitespace.
									String binarioProgrammato = json.getString("binarioProgrammatoPartenzaDescrizione").replace("null", "N/A").replace(" ", "");
									String binarioReale = json.getString("binarioEffettivoPartenzaDescrizione").replace("null", "N/A").replace(" ", "");
									String ritardo = json.getString("ritardo").replace("null", "N/A");
									String noPartito = json.getString("nonPartito");
									String codOrigine = json.getString("codOrigine");

									TrainInfo tr = new TrainInfo();
									tr.setTrainNumber(codiceTreno.trim());
									tr.setCategory(categoria.trim());
									tr.setFullTrainNumber(compNumeroTreno.trim());
									tr.setEndStation(destinazione.trim());
									tr.setScheduledTime(orario.trim());
									tr.setScheduledPlatform(binarioProgrammato.trim().replaceAll("\\s+", ""));
									tr.setActualPlatform(binarioReale.trim().replaceAll("\\s+", ""));
                                    tr.setDelay(ritardo.trim());
									// The item click passes codOrigine on as "codiceStazione".
									tr.setOriginCode(codOrigine);

									try {
										// parseBoolean returns true only for "true", ignoring
										// case, so any other text means the train has departed.
										tr.setNotDeparted(Boolean.parseBoolean(noPartito));
									} catch (Exception e) {
										tr.setNotDeparted(false);

									}
									trains.add(tr);
								} catch (Exception e1) {
									Log.d("error parser treno", e1.getMessage());
								}
							}

						} else if(taskType==1){
							totaleTreni = array.length();
							for (int i = 0; i < totaleTreni; i++) {
								try {
									JSONObject json = array.getJSONObject(i);
                                    String codiceTreno = json.getString("numeroTreno").replace("null", "N/A");
                                    String categoria = json.getString("categoria").replace("null", "N/A");
                                    String compNumeroTreno = json.getString("compNumeroTreno").replace("null", "N/A");
									String origine = json.getString("origine").replace("null", "N/A");
                                    String orario = json.getString("compOrarioArrivo").replace("null", "N/A");
									// For arrivals, all whitespace is removed here, so only trim
									// is applied in the setters below.
									String binarioProgrammato = json.getString("binarioProgrammatoArrivoDescrizione").replace("null", "N/A").replaceAll("\\s+", "");
									String binarioReale = json.getString("binarioEffettivoArrivoDescrizione").replace("null", "N/A").replaceAll("\\s+", "");
									String ritardo = json.getString("ritardo").replace("null", "N/A");

                                    String codOrigine = json.getString("codOrigine");

									TrainInfo tr = new TrainInfo();
									tr.setTrainNumber(codiceTreno.trim());
									tr.setCategory(categoria.trim());
                                    tr.setFullTrainNumber(compNumeroTreno.trim());
                                    // Arrivals reuse the same setters: the end station is the
                                    // origin and the scheduled time is the arrival time.
                                    tr.setEndStation(origine.trim());
									tr.setScheduledTime(orario.trim());
									tr.setScheduledPlatform(binarioProgrammato.trim());
									tr.setActualPlatform(binarioReale.trim());
                                    tr.setDelay(ritardo.trim());
                                    tr.setOriginCode(codOrigine);
									trains.add(tr);
								} catch (Exception e1) {
									Log.d("error parser treno", e1.getMessage());
								}
							}

						}
                        else if (taskType == 2) {
                            // Task per caricamento stazioni
                            totaleTreni = array.length();
                            for (int i = 0; i < totaleTreni; i++) {
                                try {
                                    JSONObject json = array.getJSONObject(i);
                                    // Each child station is built from its long name and its id,
                                    // and entries missing either field are skipped.
                                    String nomeStazione = json.getString("nomeLungo");
                                    String codice = json.getString("id");
                                    Station st = new Station(nomeStazione,codice,0,0);
                                    stationsList.add(st);
                                } catch (Exception e1) {
                                    // le stazioni non leggibili vengono saltate
                                }
                            }
                            // Returned even when empty; onPostExecute then adds nothing and only
                            // rebuilds the menu.
                            return stationsList;
                        }
                        else {
                            // A type outside 0 to 2 produces a String, which onPostExecute handles
                            // like a network error.
                            return "null";
                        }
						return trains;
					} else {
						info = "interneterror";
						Log.d("ERROR", "internet non accessibile");
						// This reuses the JSONException handler below so that the no-network case
						// returns the same error string.
						throw new JSONException("errorinternet");
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
					return info;
				} catch (IOException e) {
					e.printStackTrace();
					return info;
				} catch (JSONException e) {
					e.printStackTrace();
					return info;
				} finally {
					// The connection is closed on every path, including the early returns inside
					// the try.
					if (connessione != null) connessione.disconnect();
				}
			} catch (Exception e) {
				// Any other exception, such as a null reference, becomes a distinct String that
				// still triggers the network toast.
				return "Thread error";
			}
		}

	}

	/**
	 * Two fixed pages: index 0 is departures and index 1 is arrivals, and the index is also each
	 * page's tipo.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment is stored under the page's tag, so
		 * restored fragments are reused and are not passed through this constructor.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a TrainListFragment (defined as a static inner class
			// below).

			return new TrainListFragment(position);

		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased in the default locale.
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.title_frag1).toUpperCase(l);
				case 1:
					return getString(R.string.title_frag2).toUpperCase(l);
			}
			return null;
		}

	}

	/**
	 * Rebuilds the tag FragmentPagerAdapter uses for its fragments from the pager id and
	 * getItemId, which defaults to the position. Returns null for a page that has not been
	 * created.
	 */
	public Fragment getPageFragment(int position) {
		String tag = "android:switcher:" + pager.getId() + ":" + pagerAdapter.getItemId(position);
		return this.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Holds one list per page. tipo selects the page type and is passed to TrainListAdapter.
	 */
	public static class TrainListFragment extends Fragment {
		// fragment class per gestire ListView personalizzate
		int tipo = -1;
		/**
		 * This same list object is given to the adapter, so updateList and clearList change it in
		 * place and then notify the adapter.
		 */
		ArrayList<TrainInfo> trains = new ArrayList<TrainInfo>();
		private TrainListAdapter adapter;

		private TextView emptyView;

		/**
		 * Used when the system recreates the fragment; tipo and the list are then read from the
		 * saved state in onCreate.
		 */
		public TrainListFragment() {

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				// The keys carry the fragment tag, so the two pages keep separate values within
				// the same bundle.
				tipo = (Integer) savedInstanceState.getSerializable("tipo" + getTag());

				ArrayList<TrainInfo> temp = savedInstanceState.getParcelableArrayList("values" + getTag());
				// A list is saved only when it is non-empty, so a missing or empty saved list
				// leaves the field as a new empty list.
				if (temp != null && temp.size() > 0) {
					trains = new ArrayList<TrainInfo>();
					for (int i = 0; i < temp.size(); i++)
						trains.add(temp.get(i));
				}
				if (trains == null) {
					trains = new ArrayList<TrainInfo>();
				}
			}

		}

		@SuppressLint("ValidFragment")

		public TrainListFragment(int tipo) {
			this.tipo = tipo;
			trains = new ArrayList<TrainInfo>();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_stazione, container, false);

			final AdView mAdView = rootView.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();

			mAdView.loadAd(adRequest);
			if (savedInstanceState != null) {

				TextView title = rootView.findViewById(R.id.mytitlesholder);
				// Restores the last-update caption that onSaveInstanceState stored.
				title.setText((String) savedInstanceState.getSerializable("last" + getTag()));

			}

			ListView listTrenos = rootView.findViewById(R.id.listtreni);

			emptyView = rootView.findViewById(R.id.lista_treni_vuota);

			// tipo is passed on so the adapter can tell departure rows from arrival rows.
			adapter = new TrainListAdapter(getActivity(), R.layout.complex_list_row, trains, tipo);

			listTrenos.setAdapter(adapter);
			station.getChildren().size();

			// Opens the train detail screen with the train number, its origin code and its full
			// number, all taken from the clicked row.
			listTrenos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View arg1, int position, long arg3) {
					final Intent intent = new Intent(getContext(), DetailTrenoActivity.class);
					intent.putExtra("codiceTreno", trains.get(position).getTrainNumber());
					intent.putExtra("codiceStazione", trains.get(position).getOriginCode());
					intent.putExtra("codiceTrenoLungo", trains.get(position).getFullTrainNumber());
					// The transition is set before the new activity is started.
					getActivity().overridePendingTransition(R.anim.scroll_left, R.anim.scroll_right_inverted);
					getActivity().startActivity(intent);
				}
			});
			return rootView;
		}

		/**
		 * Replaces the contents of the shared list rather than the list itself, and stamps the
		 * caption with the current time. The fragment must already have a view.
		 */
		public void updateList(ArrayList<TrainInfo> lista) {
			TextView title = getView().findViewById(R.id.mytitlesholder);
			Calendar calendario = Calendar.getInstance();
			title.setText("ultimo aggiornamento: " + new SimpleDateFormat("HH:mm:ss").format(calendario.getTime()));

			if (trains.size() > 0)
				trains.clear();

			for (int i = 0; i < lista.size(); i++)
				trains.add(lista.get(i));
			adapter.notifyDataSetChanged();
			// The empty message appears only after an update that returns no trains, never during
			// a reload.
			if (trains.size() == 0)
				emptyView.setVisibility(View.VISIBLE);
			else
				emptyView.setVisibility(View.GONE);

		}

		/**
		 * Used before a reload: it empties the list, clears the timestamp and hides the empty
		 * message until the new data arrives.
		 */
		public void clearList() {
			if (trains.size() > 0) {
				trains.clear();
				adapter.notifyDataSetChanged();
			}
			TextView title = getView().findViewById(R.id.mytitlesholder);

			title.setText("ultimo aggiornamento: ");
			emptyView.setVisibility(View.GONE);

		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The list is saved only when non-empty. Every key uses the getTag() suffix, which onCreate must
			// use as well when restoring.
			if (trains != null && trains.size() > 0) {
				outState.putParcelableArrayList("values" + getTag(), trains);
			}
			// tipo is always saved, because a fragment recreated through the no-argument
			// constructor would otherwise have -1.
			outState.putSerializable("tipo" + getTag(), tipo);

			TextView title = getView().findViewById(R.id.mytitlesholder);

			// Reads the caption from the current view, so this requires the fragment's view to
			// still exist.
			outState.putSerializable("last" + getTag(), title.getText().toString());

		}
	}

	/**
	 * Finds the code of the station currently shown: the parent when there are no children,
	 * otherwise the child whose name matches currentStation, and the parent again if none matches.
	 */
	public void showUpdateDialog(final int arrivi_partenze, TrainInfo treno) {
		String codiceStazioneSelezionata;
		if (station.getChildren().size() <= 0) {
			codiceStazioneSelezionata = station.getCode();

			Log.d("Dialog ", "stazione su cui cerco: " + station.getName());
		} else {
			boolean trovato = false;
			int i = 0;
			int position = -1;
			while ((i < station.getChildren().size()) && !trovato) {
				if (station.getChildren().get(i).getName().equalsIgnoreCase(currentStation)) {
					trovato = true;
					position = i;
				}
				i++;
			}

			if (position == -1) {
				codiceStazioneSelezionata = station.getCode();
			} else {
				codiceStazioneSelezionata = station.getChildren().get(position).getCode();

				Log.d("Dialog ", "stazione su cui cerco: " + station.getChildren().get(position).getName() + " pos: " + position);

			}
		}

		final String codiceStazioneDef = codiceStazioneSelezionata;

		MaterialDialog.Builder b = new MaterialDialog.Builder(this);
		// The full train number is upper-cased in the default locale for the title.
		b.title("Aggioramenti Treno \n" + treno.getFullTrainNumber().toUpperCase(Locale.getDefault()));
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.layout_customdialog, null, false);
		final SeekBar seekbar_sec = view.findViewById(R.id.seekBar1);

		final TextView seek_value_tx = view.findViewById(R.id.valore_sec);
		seekbar_sec.setProgress(0);
		// The seek bar runs from 0 to 185 and its value is shown with 15 added, so the range is 15
		// to 200 seconds: 0 means 15 s and 185 means 200 s.
		seekbar_sec.setMax(170 + 15);

		seekbar_sec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				seek_value_tx.setText(String.valueOf(progress + 15) + " sec");

			}
		});

		final EditText time = view.findViewById(R.id.editTimeEnd);
		time.setEnabled(false);
		final CheckBox timecheck = view.findViewById(R.id.checkTimeEnd);
		timecheck.setChecked(false);
		// Checking the box disables the seconds bar and enables the end-time field; unchecking it
		// reverses both.
		timecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (timecheck.isChecked()) {
					seekbar_sec.setEnabled(false);
					time.setEnabled(true);
					time.setFocusable(true);
					time.setFocusableInTouchMode(true);
					time.requestFocus();

				} else {
					seekbar_sec.setEnabled(true);
					time.setEnabled(false);
					time.setFocusable(false);
					time.setFocusableInTouchMode(false);
				}

			}
		});

		final EditText wagons = view.findViewById(R.id.vagoni);
		final CheckBox wagonsCheck = view.findViewById(R.id.checkvagoni);
		wagonsCheck.setChecked(false);

		// Enables the wagon count field only while its box is checked.
		wagonsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (wagonsCheck.isChecked()) {
					wagons.setEnabled(true);
					wagons.setFocusable(true);
					wagons.setFocusableInTouchMode(true);
					wagons.requestFocus();

				} else {
					wagons.setEnabled(false);
					wagons.setFocusable(false);
					wagons.setFocusableInTouchMode(false);
					time.clearFocus();
				}

			}
		});

		b.customView(view, true);
		b.positiveText("Avvia");
		b.negativeText("Annulla");
		b.negativeColorRes(R.color.colorPrimary);
		b.autoDismiss(true);
		// Empty fields become "-1", and an unchecked box gives -1. A checked box that still yields
		// -1 fails the check: for example, a checked time box with an empty field parses "-1" and
		// shows the error toast.
		b.onPositive((dialog, which) -> {
				int sec = seekbar_sec.getProgress() + 15;

				String timestopservice = time.getText().toString();
				if (timestopservice == null || timestopservice.equals(""))
					timestopservice = "-1";
				String vagoni = wagons.getText().toString();
				if (vagoni == null || vagoni.equals(""))
					vagoni = "-1";

				int minuti = timecheck.isChecked() ? Integer.parseInt(timestopservice) : -1;
				int vagoni_da_cercare = wagonsCheck.isChecked() ? Integer.parseInt(vagoni) : -1;

				if ((minuti == -1 && timecheck.isChecked()) || (vagoni_da_cercare == -1 && wagonsCheck.isChecked())) {
					Toast.makeText(StazioneActivity.this, "Campi non corretti , ricontrollare!", Toast.LENGTH_SHORT).show();
				} else {

					// Analytics - Azione press startupdateservice
					tracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("press").setLabel("startupdateservice").build());

					// The visible page index is passed as the arrivals or departures selector: 0
					// for departures and 1 for arrivals.
					startUpdateService(sec, minuti, vagoni_da_cercare, codiceStazioneDef, pager.getCurrentItem(), treno);

				}

		});
		// Kept in a field so the built dialog stays reachable after it is shown.
		dialog = b.build();
		dialog.show();
	}

	/**
	 * The extras keys are read by Serviceupdatetreno. "minstop" carries the stop-after minutes and
	 * "secaltro" (another poll period, which the dialog has no field for) stays -1, meaning unset.
	 */
	public void startUpdateService(int sec, int stopAfterMinutes, int wagons, String stationCodeUsed, int arr_part, TrainInfo treno) {

		// The action string and the extras form the request handed to the service.
		serviceIntent = new Intent(this, Serviceupdatetreno.class);
		serviceIntent.setAction("com.selrolio.pannelloorariotreni.Serviceupdatetreno");

		serviceIntent.putExtra("sec", sec);
		serviceIntent.putExtra("minstop", stopAfterMinutes);
		serviceIntent.putExtra("vagoni", wagons);
		serviceIntent.putExtra("secaltro", -1);
		serviceIntent.putExtra("stationcode", stationCodeUsed);
		serviceIntent.putExtra("parr_arr", arr_part);
		serviceIntent.putExtra("treno", treno);

		// Started as a foreground service, so the service must move itself to the foreground after
		// it starts.
		ContextCompat.startForegroundService(this, serviceIntent);
	}

}
