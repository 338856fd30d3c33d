/*
 * Shows one train's status and stops, reading the train code, station code, long code and type
 * from the launching intent. For type 0 it runs a status task and a stops task side by side; each
 * result reaches onDataLoaded, which counts results and calls showAllData once two have arrived.
 * For other types it runs a TrainDetailTask, and showTrainData renders a TrainRoute in a simpler
 * layout. The refresh item restarts the tasks and resets the counters, needsRefresh holds the
 * spinner state until the menu exists, and the favourite item rewrites a JSON list kept in
 * PreferenceStore.
 */
package com.selrolio.pannelloorariotreni;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.selrolio.pannelloorariotreni.favorites.Favorites;
import com.selrolio.pannelloorariotreni.favorites.TreniFav;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.selrolio.pannelloorariotreni.repository.TrenitaliaRepository;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as the listener for the stop rows and for both loading tasks, so all of their callbacks
 * arrive on this activity.
 */
public class DetailTrenoActivity extends InjectedActivity implements TrainRowView.TrainRowListener, TrainStatusTask.TrainStatusListener, TrainStopsTask.TrainStopsListener {
    private String trainCode;
    private String stationCode;
    private TrainStatusTask trainTask;
    private TrainStopsTask stopsTask;
    private TrainDetailTask trainLookupTask;
    private TrainStatus trainInfo;
    private ArrayList<StopInfo> stops;
    /**
     * The second set of views shows the same delay, time and station in the header that slides in
     * while scrolling.
     */
    private TextView toolbarDelayView, toolbarLastDetectionTimeView, toolbarLastStationView, delayView, lastDetectionTimeView, lastStationView;
    private TextView colorBar;
    private TextView originView, destinationView, lastUpdateView, scheduledDepartureView, actualDepartureView, scheduledArrivalView, actualArrivalView;
    private LinearLayout stopsContainer;
    private RelativeLayout resultContainer;
    private LinearLayout loadingContainer;
    private ScrollView scrollView;
    private RelativeLayout contentLayout;
    private String longTrainCode;

    private TextView routeTrainNumberView, routeOriginView, routeDestinationView;
    private int trainType;
    private Menu optionsMenu;
    RelativeLayout headerLayout;
    /**
     * Scroll offset in pixels at which the header slides in; it is set to 400 in onCreate.
     */
    private int scrollThreshold;
    /**
     * Kept separate so each slide animation starts once per crossing of the threshold, not on
     * every scroll event.
     */
    private boolean headerVisible, headerHidden;

    private com.afollestad.materialdialogs.MaterialDialog dialog;
    private boolean isFavorite;
    private Tracker tracker;
    private final PanelController adController = new PanelController(this);
    /**
     * Receives each displayed train through saveTrainDetails; it is filled by injection.
     */
    @Inject TrenitaliaRepository storage;
    public String screenName = "DETAILSTRENOACTIVITY";

    /**
     * Every task error goes to showLoadError, which shows a toast only for the first error.
     */
    @Override
    public void onError(Object result) {
        showLoadError(result);
    }

    /**
     * Both success callbacks go to onDataLoaded, which tells the status apart from the stop list
     * by its runtime type.
     */
    @Override
    public void onSuccess(TrainStatus status) {
        onDataLoaded(status);
    }

    @Override
    public void onSuccess(Object result) {
        onDataLoaded(result);
    }

    /**
     * Logs an analytics event, then asks how many minutes (0 to 120) the alarm should use before
     * calling startAlarm for this stop.
     */
    @Override
    public void onAlarmClick(StopInfo train) {
        Tracker t = tracker;

        com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
        eventBuilder.setCategory("Button");
        eventBuilder.setAction("press");
        eventBuilder.setLabel("startSveglia");
        t.send(eventBuilder.build());

        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(DetailTrenoActivity.this);
        builder.title("Imposta sveglia per \n" + train.getTrainNumber2().toUpperCase());

        LayoutInflater infalInflater = (LayoutInflater) DetailTrenoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = infalInflater.inflate(R.layout.dialog_layout, null, false);

        // The bar's value is read only when the positive button is pressed, and the label beside
        // it echoes the value, e.g. 15 shows "15 minuti".
        final SeekBar bar = rowView.findViewById(R.id.seekBar1);
        final TextView label = rowView.findViewById(R.id.txtProgress);
        bar.setProgress(0);//Set initial value
        bar.setMax(120);//Set maximum value
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                label.setText(String.valueOf(progress) + " minuti");


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        builder.customView(rowView, true);

        builder.positiveText("Avvia");

        builder.negativeText("Annulla");
        builder.negativeColorRes(R.color.material_blue_grey_800);

        // With autoDismiss the dialog closes on either button, so the positive callback needs no
        // dismiss call.
        builder.autoDismiss(true);

        builder.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                int progress = bar.getProgress();
                startAlarm(progress, train);
            }

        });
        dialog = builder.build();
        dialog.show();
    }

    @Override
    public void onRowClick(StopInfo infoFermata) {
        Station stazione = new Station();
        stazione.setName(infoFermata.getTrainNumber2());
        stazione.setCode(infoFermata.getNotes());
        Bundle b = new Bundle();
        b.putParcelable("stazione", stazione);
        Intent intent = new Intent(getApplicationContext(), StazioneActivity.class);
        intent.putExtra("bundle", b);
        overridePendingTransition(R.anim.slide_to_top, R.anim.stay);
        startActivity(intent);
    }

    /**
     * Returns the index of the first highlighted stop, or -1 when none is highlighted or the list
     * is empty; e.g. if only stops 2 and 4 are highlighted the result is 2.
     */
    private int indexOfCurrentStop(ArrayList<StopInfo> stops) {
        int result = -1;
        boolean found = false;


        for (int i = 0; i < stops.size() && !found; i++) {
            if (stops.get(i).isHighlighted()) {
                found = true;
                result = i;
            }


        }

        return result;
    }

    /**
     * Passes the minutes, the stop and this screen's train and station codes to
     * ServiceupdateSveglia. ContextCompat.startForegroundService uses startForegroundService on
     * Android 8.0 and later, and startService on older releases.
     */
    private void startAlarm(int minute, StopInfo fermata) {
        Intent i = new Intent(getBaseContext(), ServiceupdateSveglia.class);
        i.setAction("com.selrolio.pannelloorariotreni.ServiceSvegliatreno");

        i.putExtra("minuti", minute);
        i.putExtra("fermata", fermata);
        i.putExtra("treno", trainCode);
        i.putExtra("stazione", stationCode);

        ContextCompat.startForegroundService(DetailTrenoActivity.this, i);
    }


    @Override
    public void finish() {
        overridePendingTransition(R.anim.slide_from_top, R.anim.stay_out);
        super.finish();
    }

    /**
     * Shows a progress layout in place of the refresh icon and records the state in needsRefresh.
     * It does nothing before onCreateOptionsMenu has stored the menu, which is why
     * onCreateOptionsMenu and onResume apply the flag again.
     */
    public void setRefreshing(boolean refreshing) {
        if (optionsMenu != null) {
            MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
            if (refreshItem != null) {

                if (refreshing) {

                    refreshItem.setActionView(R.layout.progress_bar_layout);
                    needsRefresh = true;
                } else {
                    refreshItem.setActionView(null);
                    needsRefresh = false;
                }
            }
        }


    }

    /**
     * Renders a TrainRoute in the "noop" card layout: the regional and freccia cards are hidden,
     * the stop rows are rebuilt, and the train is saved with type 1 and an empty station code.
     */
    public void showTrainData(TrainRoute train) {
        Log.d("result", train.toString() + " " + train.getStops().size());
        Calendar c = Calendar.getInstance();
        contentLayout.setVisibility(View.VISIBLE);

        CardView reg = findViewById(R.id.card_train_regional);
        CardView freccia = findViewById(R.id.card_freccia);
        CardView nope = findViewById(R.id.card_noop);
        nope.setVisibility(View.VISIBLE);

        RelativeLayout lay = findViewById(R.id.result_container_frecce);
        LinearLayout inlay = findViewById(R.id.result_container_frecce_inner);


        reg.setVisibility(View.GONE);
        freccia.setVisibility(View.GONE);
        nope.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.VISIBLE);
        String dataParsed = new SimpleDateFormat("HH:mm:ss", Locale.ITALY).format(c.getTime());
        lastUpdateView.setText("ultimo aggiornamento: " + dataParsed);
        stopsContainer.removeAllViews();
        scrollView.setVisibility(View.VISIBLE);

        // 150 dp is converted to pixels with the display density for the top padding, e.g. 300 px
        // at a density of 2.0.
        inlay.setPadding(0,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        150.0F,
                        getResources().getDisplayMetrics()
                ),
                0,
                0);
        lay.requestLayout();

        colorBar.setBackgroundColor(getResources().getColor(R.color.bandera_bianca));
        routeTrainNumberView.setText(train.getTrainNumber());
        routeOriginView.setText(train.getOrigin());
        routeDestinationView.setText(train.getDestination());

        System.out.println("numero fermate: " + train.getStops().size());
        // A stop gets status 1 only when it is secondary, not suppressed, and the next stop is not
        // secondary; e.g. with secondary flags [true, true, false] only stop 1 is marked.
        for (int i = 0; i < train.getStops().size(); i++) {
            int status = -1;

            // the last stop has no following stop to compare with
            if (!train.getStops().get(i).isSuppressed() &&
                    !train.getStops().get(i).isSuppressed() &&
                    i + 1 < train.getStops().size() &&
                    !train.getStops().get(i + 1).isSecondary() && train.getStops().get(i).isSecondary()) {
                status = 1;
            }

            TrainRowView stopRow = new TrainRowView(this, train.getStops().get(i), status, longTrainCode, stopsContainer, this);
            stopsContainer.addView(stopRow);
        }
        this.invalidateOptionsMenu();

        // A failure while saving is printed and ignored, so the rows already shown stay on screen.
        try {
            storage.saveTrainDetails(trainCode, 1, longTrainCode, longTrainCode, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only once both the status and the stop list are loaded, because it reads trainInfo and
     * stops together.
     */
    public void showAllData() {
        setRefreshing(false);
        stopsContainer.removeAllViews();
        scrollView.setVisibility(View.VISIBLE);

        loadingContainer.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);




        originView.setText(trainInfo.getOrigin());
        destinationView.setText(trainInfo.getDestination());
        scheduledDepartureView.setText(trainInfo.getScheduledDeparture());
        actualDepartureView.setText(trainInfo.getActualDeparture());
        scheduledArrivalView.setText(trainInfo.getScheduledArrival());
        actualArrivalView.setText(trainInfo.getActualArrival());

        String delay = trainInfo.getDelay();
        delayView.setText(delay);
        lastDetectionTimeView.setText(trainInfo.getLastDetectionTime());
        lastStationView.setText(trainInfo.getLastStation());

        toolbarDelayView.setText(delay);
        toolbarLastDetectionTimeView.setText(trainInfo.getLastDetectionTime());
        toolbarLastStationView.setText(trainInfo.getLastStation());

        // "N/A" becomes "-1" so a missing delay parses and takes the on-time colour; e.g. "N/A"
        // gives -1 and is green, "3" is green, "12" is the warning colour, "25" is the error
        // colour.
        int delayInt = Integer.parseInt(delay.replace("N/A", "-1"));

        if (delayInt < 0) {
            delayView.setTextColor(Color.parseColor(getString(R.string.success_stroke_color)));
            toolbarDelayView.setTextColor(Color.parseColor(getString(R.string.success_stroke_color)));
        } else if (delayInt >= 0 && delayInt <= 5) {
            //In orario
            delayView.setTextColor(Color.parseColor(getString(R.string.success_stroke_color)));
            toolbarDelayView.setTextColor(Color.parseColor(getString(R.string.success_stroke_color)));
        } else if (delayInt > 5 && delayInt <= 20) {
            delayView.setTextColor(Color.parseColor(getString(R.string.warning_stroke_color)));
            toolbarDelayView.setTextColor(Color.parseColor(getString(R.string.warning_stroke_color)));

        } else if (delayInt > 20) {
            delayView.setTextColor(Color.parseColor(getString(R.string.error_stroke_color)));
            toolbarDelayView.setTextColor(Color.parseColor(getString(R.string.error_stroke_color)));
        }

        // When the launching intent had no long code, the train number from the status fills it
        // in. This also makes the favourite item visible once invalidateOptionsMenu below re-runs
        // onPrepareOptionsMenu.
        if (longTrainCode.equalsIgnoreCase("") && !trainInfo.getTrainNumber().equalsIgnoreCase("")) {


            longTrainCode = trainInfo.getTrainNumber();
            getSupportActionBar().setTitle(longTrainCode);
        }

        int index_fermata_corrente = indexOfCurrentStop(stops);


        for (int i = 0; i < stops.size(); i++) {

            int status = -1;

            // Stops before the current one get status 0, the current one 1 and later ones -1; e.g.
            // with current index 2 and five stops the statuses are 0, 0, 1, -1, -1. With no
            // highlighted stop every row is -1.
            if (index_fermata_corrente != -1) {
                if (i < index_fermata_corrente) {
                    status = 0;
                } else if (i == index_fermata_corrente) {
                    status = 1;
                } else {
                    status = -1;
                }
            }

            TrainRowView stopRow = new TrainRowView(this, stops.get(i), status, longTrainCode, stopsContainer, this);
            stopsContainer.addView(stopRow);
        }
        stopsContainer.invalidate();

        // The checks run in order and the first substring found wins: "FR" before "REG" before
        // "FA", and any other code gets the intercity colour.
        if (longTrainCode.contains("FR")) {
            colorBar.setBackgroundColor(getResources().getColor(R.color.badge_train_frecciarossa));

        } else if (longTrainCode.contains("REG")) {
            colorBar.setBackgroundColor(getResources().getColor(R.color.badge_train_regione));
        } else if (longTrainCode.contains("FA")) {
            colorBar.setBackgroundColor(getResources().getColor(R.color.badge_train_frecciargento));


        } else {
            colorBar.setBackgroundColor(getResources().getColor(R.color.badge_train_intercity));

        }

        Calendar c = Calendar.getInstance();
        String dataParsed = new SimpleDateFormat("HH:mm:ss", Locale.ITALY).format(c.getTime());

        lastUpdateView.setText("ultimo aggiornamento: " + dataParsed);

        // Rebuilding the menu re-runs onPrepareOptionsMenu, so the favourite icon reflects a long
        // code that may have been set above.
        this.invalidateOptionsMenu();

        try {
            storage.saveTrainDetails(trainCode, trainType, longTrainCode, longTrainCode, stationCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view lookups below come right after super.onCreate, and that order is kept.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The same shared APP_TRACKER instance is used for the screen view here and for the alarm
        // button event.
        tracker = ((ApplicationClass) getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build()
        );

        AdView mAdView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        mAdView.loadAd(adRequestBuilder.build());

        scrollThreshold = 400;

        headerLayout = findViewById(R.id.layout_header);

        scrollView = findViewById(R.id.scrollView1);
        // Moves the content up by half the scroll distance using integer division (e.g. scrollY
        // 401 moves it by -200). At or past the threshold the header slides down from -500 to 0;
        // below it the header slides back up to -500.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                int scrollY = scrollView.getScrollY();


                int scrollX = scrollView.getScrollX();


                Log.d("scroll", "val: " + scrollY);
                contentLayout.setTranslationY(-scrollY / 2);


                if (scrollY >= scrollThreshold) {
                    if (headerVisible) {
                        return;
                    }

                    headerVisible = true;
                    headerHidden = false;

                    // The header is made visible only for codes without "NTV", but the slide
                    // animation still runs for those codes.
                    if (!longTrainCode.contains("NTV")) {
                        headerLayout.setVisibility(View.VISIBLE);

                    }
                    ObjectAnimator slideDown = ObjectAnimator.ofFloat(headerLayout, "translationY", -500, 0);
                    slideDown.setDuration(300).start();

                } else {
                    if (headerHidden) {
                        return;
                    }


                    headerVisible = false;
                    headerHidden = true;


                    ObjectAnimator slideDown = ObjectAnimator.ofFloat(headerLayout, "translationY", 0, -500);
                    slideDown.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    slideDown.setDuration(300).start();
                }
            }
        });

        contentLayout = findViewById(R.id.content_container);
        originView = findViewById(R.id.TextViewOrigin);
        destinationView = findViewById(R.id.TextViewDestination);
        scheduledDepartureView = findViewById(R.id.TextViewCategory);
        actualDepartureView = findViewById(R.id.TextViewDepOperator);
        scheduledArrivalView = findViewById(R.id.TextViewArrOperator);
        actualArrivalView = findViewById(R.id.TextViewStatus);
        delayView = findViewById(R.id.textViewDelay);
        lastDetectionTimeView = findViewById(R.id.textViewPlatform);
        lastStationView = findViewById(R.id.textViewTime);
        toolbarDelayView = findViewById(R.id.textViewDelay2);
        toolbarLastDetectionTimeView = findViewById(R.id.textViewPlatform2);
        toolbarLastStationView = findViewById(R.id.textViewTime2);
        colorBar = findViewById(R.id.colorBar);
        lastUpdateView = findViewById(R.id.TextViewLastUpdate);
        stopsContainer = findViewById(R.id.stops_container);
        loadingContainer = findViewById(R.id.loading_container);
        resultContainer = findViewById(R.id.result_container_frecce);
        routeTrainNumberView = findViewById(R.id.textViewStationName);
        routeOriginView = findViewById(R.id.textViewPlatform_info);
        routeDestinationView = findViewById(R.id.textViewDate);


        ColorDrawable new_color = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        getSupportActionBar().setBackgroundDrawable(new_color);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Intent i = getIntent();
        trainCode = i.getStringExtra("codiceTreno");
        stationCode = i.getStringExtra("codiceStazione");
        longTrainCode = i.getStringExtra("codiceTrenoLungo");
        // No long code reads as an empty one, which the status fills in once loaded.
        if (longTrainCode == null) longTrainCode = "";
        // The type defaults to 0 when the extra is absent, which selects the status-and-stops
        // loading path.
        trainType = i.getIntExtra("tipo", 0);

        String treno = longTrainCode;
        if (treno != null && !treno.equalsIgnoreCase("")) {
            getSupportActionBar().setTitle(longTrainCode);
        } else {
            getSupportActionBar().setTitle(trainCode);
        }

        // Loading starts only on a fresh create; on recreation no task is started and the spinner
        // stays off.
        if (null == savedInstanceState) {
            needsRefresh = true;
            if (trainType == 0) {

                this.trainTask = new TrainStatusTask(DetailTrenoActivity.this, trainCode, stationCode, this);
                this.trainTask.execute();

                this.stopsTask = new TrainStopsTask(DetailTrenoActivity.this, trainCode, stationCode, this);
                this.stopsTask.execute();
            } else {

                trainLookupTask = new TrainDetailTask();
                trainLookupTask.setActivity(this);
                trainLookupTask.setTrainNumber(trainCode);
                trainLookupTask.execute();


            }
        } else {
            needsRefresh = false;
        }
        adController.showAdIfDue();
    }

    /**
     * Set before the menu exists, then applied by onCreateOptionsMenu and onResume through
     * setRefreshing.
     */
    private boolean needsRefresh;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.menu_singola_fermata, optionsMenu);
        if (needsRefresh) {
            setRefreshing(true);
        }

        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Number of results accepted by onDataLoaded since the last reset; showAllData runs when it
     * reaches exactly 2.
     */
    private int loadedCount = 0;
    /**
     * Only the error that brings this to 1 shows a toast; a refresh resets it so a new failure is
     * reported again.
     */
    private int errorCount = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_preferiti) {

            // Favourites live as one JSON string under KEY_JSON_FAVORITES; a missing or
            // unparsable-to-null value starts an empty Favorites list.
            PreferenceStore prefs = new PreferenceStore(DetailTrenoActivity.this);

            TreniFav treno = new TreniFav(trainCode, trainType, stationCode, longTrainCode);

            Favorites treni_preferiti = null;
            String favs_response = prefs.get(PreferenceStore.KEY_JSON_FAVORITES, String.class);

            com.google.gson.Gson gson = new com.google.gson.Gson();
            treni_preferiti = gson.fromJson(favs_response, Favorites.class);


            if (treni_preferiti == null) {
                treni_preferiti = new Favorites();
            }

            isFavorite = treni_preferiti.isPresentTreno(trainCode, trainType);

            // Removing rewrites the stored JSON without this train; adding appends a new TreniFav
            // built from the train code, type, station code and long code.
            if (isFavorite) {
                treni_preferiti.deleteTreno(trainCode, trainType);
                item.setIcon(R.drawable.ic_favorite_border_white_24dp);
                favs_response = gson.toJson(treni_preferiti);
                prefs.put(PreferenceStore.KEY_JSON_FAVORITES, favs_response);
                isFavorite = !isFavorite;


            } else {
                item.setIcon(R.drawable.ic_favorite_white_24dp);
                treni_preferiti.getTreniFav().add(treno);
                favs_response = gson.toJson(treni_preferiti);
                prefs.put(PreferenceStore.KEY_JSON_FAVORITES, favs_response);

                isFavorite = !isFavorite;
                View v = findViewById(R.id.action_preferiti);

                // The heart shrinks from 1.4x to normal size about its centre over 200 ms;
                // fill-after keeps the final scale.
                Animation anim = new ScaleAnimation(
                        1.4f, 1f, // Start and end values for the X axis scaling
                        1.4f, 1f, // Start and end values for the Y axis scaling
                        Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                        Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
                anim.setFillAfter(true); // Needed to keep the result of the animation
                anim.setDuration(200);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setInterpolator(new LinearInterpolator());
                v.startAnimation(anim);


            }
            // Rebuilding the menu lets onPrepareOptionsMenu read the stored list again and choose
            // the icon.
            invalidateOptionsMenu();

            return true;
        } else if (itemId == R.id.action_refresh) {
            this.setRefreshing(true);
            if (trainType == 0) {
                // The counters are reset so the next two results trigger showAllData again.
                // Running tasks are cancelled before new ones start, so results from the old
                // requests are not counted again.
                this.errorCount = this.loadedCount = 0;
                if (this.trainTask != null) {
                    trainTask.cancel(true);
                }

                if (this.stopsTask != null) {
                    stopsTask.cancel(true);
                }

                this.trainTask = new TrainStatusTask(DetailTrenoActivity.this, trainCode, stationCode, this);
                this.stopsTask = new TrainStopsTask(DetailTrenoActivity.this, trainCode, stationCode, this);

                trainTask.execute();
                stopsTask.execute();
            } else {
                if (this.trainLookupTask != null) {
                    trainLookupTask.cancel(true);
                }

                trainLookupTask = new TrainDetailTask();
                trainLookupTask.setActivity(this);
                trainLookupTask.setTrainNumber(this.trainCode);
                trainLookupTask.execute();


            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.details;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        MenuItem item = menu.findItem(R.id.action_preferiti);

        // The favourite item is shown only once a long code is known. If no JSON is stored,
        // isFavorite keeps its previous value.
        if (!longTrainCode.equalsIgnoreCase("")) {
            item.setVisible(true);

            String favs_response;

            PreferenceStore prefs = new PreferenceStore(DetailTrenoActivity.this);

            favs_response = prefs.get(PreferenceStore.KEY_JSON_FAVORITES, String.class);

            com.google.gson.Gson gson = new com.google.gson.Gson();

            Favorites treni_preferiti = gson.fromJson(favs_response, Favorites.class);

            if (treni_preferiti != null) {
                isFavorite = treni_preferiti.isPresentTreno(trainCode, trainType);
            }


            if (isFavorite) {
                item.setIcon(R.drawable.ic_favorite_white_24dp);

            } else {
                item.setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
        } else {
            item.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Applies the spinner state again in case the menu was already built before the loads
        // started.
        if (needsRefresh) {
            setRefreshing(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    public void showLoadError(Object error) {
        setRefreshing(false);
        this.errorCount++;

        if (this.errorCount == 1) {
            Toast.makeText(this, "errore nel caricamento dati,\n" + "verificare la connessione dati" + " ed aggiornare", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A TrainStatus is stored as trainInfo and any ArrayList is stored as the stop list; other
     * objects are ignored and not counted.
     */
    public void onDataLoaded(Object data) {

        if (data instanceof TrainStatus) {
            this.trainInfo = (TrainStatus) data;
            this.loadedCount++;
        } else if (data instanceof ArrayList) {
            this.stops = (ArrayList<StopInfo>) data;
            this.loadedCount++;
        }
        if (this.loadedCount == 2) {
            showAllData();
        }
    }

}
