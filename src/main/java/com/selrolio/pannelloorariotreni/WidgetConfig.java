/*
 * Lets the user pick the train a home-screen widget follows. The typed code is searched on
 * Trenitalia or checked on Italo, depending on the checked radio button, by background tasks that
 * receive this activity. The public callbacks onSearchResults, confirmTrainCode and onLoadError
 * each hide the touch-blocking overlay shown during the search, then act on the outcome. On
 * success the train code and type go into default SharedPreferences and UpdateWidgetService is
 * started. saveTrainAndFinish then either returns the widget id to the host or broadcasts a widget
 * update, and closes the activity.
 */
package com.selrolio.pannelloorariotreni;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrolio.pannelloorariotreni.widget.ItaloCheckTask;
import com.selrolio.pannelloorariotreni.widget.TrainSearchTask;
import com.selrolio.pannelloorariotreni.widget.UpdateWidgetService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public class WidgetConfig extends BaseActivity {
    //VARIABILI
    private int appWidgetId;
    /**
     * Holds the "azione" extra. When the launching intent carries no such extra it is null, which
     * saveTrainAndFinish treats as the host's first configuration of a new widget; any other value
     * is treated as a reconfiguration.
     */
    private String action;
    private SharedPreferences preferences;
    private Tracker tracker;
    private AdView adview;
    public  String logTag="WIDGETCONFIGACTIVITY";

    //UI
    private RelativeLayout overlay;
    private EditText trainCodeInput;
    private RadioGroup radioGroup;
    private ListView resultsList;
    private ImageButton searchButton;

    //VARIABILI DI WIDGET CONFIG
    private TrainAdapter resultsAdapter;
    /**
     * Backing list shared with resultsAdapter. onSearchResults clears it in place, which also
     * empties the adapter's list.
     */
    private ArrayList<TrainResult>searchResults;
    private WidgetConfig activity;

    @Override
    protected int getLayoutResource() {
        // BaseActivity.onCreate passes this value to setContentView before it looks up the
        // toolbar.
        return R.layout.activity_widgetsetup;
    }

    /**
     * Salva
     *
     * @param codiceTreno
     * @param tipotreno
     */

    private void saveTrainAndFinish(String codiceTreno, int tipotreno) {
        hideOverlay();
        // Example: when the host opens this screen as a widget is placed, there is no "azione"
        // extra, so RESULT_OK with the widget id tells the host to keep the widget. When opened
        // with an "azione" value, the widget is redrawn instead, through an
        // ACTION_APPWIDGET_UPDATE broadcast to WidgetProvider for appWidgetId.
        if (action == null) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        } else {
            Intent intentUpdate = new Intent(getApplicationContext(),
                    WidgetProvider.class);
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
         /* AppWidgetManager gestisce i widget, e per individuare in maniera univoca ogni singolo widget
                         utilizza un identificativo intero, con questo identificativo possiamo fare il riferimento alla la RemoteViews corretta.
                     */
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    new int[]{appWidgetId});
            sendBroadcast(intentUpdate);
            setResult(RESULT_CANCELED, null);
        }
        // WidgetProvider reads codtrenowidget to choose between the setup state and the train's
        // data panels, so this write is what switches the widget over. commit writes
        // synchronously, before finish closes the activity.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tipowidget", tipotreno);//0 trenitalia ,1 italo
        editor.putString("codtrenowidget",codiceTreno);
        //eseguiamo il salvataggio
        editor.commit();
        finish();
    }

    private void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }
    private void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }
    @Override
    public void finish() {
        // finish also destroys the ad view, so every exit that goes through finish, including
        // saveTrainAndFinish, releases it.
        super.finish();

        adview.destroy();

    }

    //callback se il codice treno è corretto o no
    public void confirmTrainCode(boolean confirm)
    {
        hideOverlay();
        if(confirm)
        {
            // The Italo path stores the typed code with type 1 under the service keys and writes
            // no station code. It then starts UpdateWidgetService and saves the code as the
            // widget's train with type 1.
            Intent i = new Intent(getApplicationContext(), UpdateWidgetService.class);
            SharedPreferences.Editor editor= preferences.edit();
            editor.putString("codtrenoserviceupdate",trainCodeInput.getText().toString());
            editor.putInt("tipotrenoserviceupdate",1);
            editor.commit();
            startService(i);
            // [START widget_action]
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory("Button");
            eventBuilder.setAction("press");
            eventBuilder.setLabel("search_Italo");
            tracker.send(eventBuilder.build());
            // [END widget_action]
            saveTrainAndFinish(trainCodeInput.getText().toString(),1);
        }
        else{
            // When the code is rejected the activity stays open with the input unchanged, so the
            // user can correct it and search again.
            Toast.makeText(activity, "codice treno non valido, controllare i dati", Toast.LENGTH_SHORT).show();
        }

    }
    //chiamata al servizio falllita
    public void onLoadError(Object result)
    {
        // result is not read: the overlay is hidden, a message is shown, and the activity stays
        // open for another search.
        hideOverlay();
        Toast.makeText(this,"Problemi nel recupero dei dati,\n" +
                "verificare la connessione dati", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles Trenitalia search results. With none, the activity stays open and shows a message.
     * Otherwise the first result is used, even when there are several. Example: two hits with
     * codes A and B store A and its station code under the service keys with type 0, start
     * UpdateWidgetService, and save A as the widget's train.
     */
    public void onSearchResults(ArrayList<TrainResult> results) {
        hideOverlay();

        // [START widget_action]
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // The analytics event is sent before the results are examined, so it also counts searches
        // that find nothing.
        eventBuilder.setCategory("Button");
        eventBuilder.setAction("press");
        eventBuilder.setLabel("search_Trenitalia");
        tracker.send(eventBuilder.build());
        // [END widget_action]

        searchResults.clear();
        if (results.size() == 0) {
            //nessun treno trovato
            Toast.makeText(this, "nessun risultato, controlla i dati inseriti", Toast.LENGTH_SHORT).show();


        } else if (results.size()==1)
        {
            Intent i = new Intent(getApplicationContext(), UpdateWidgetService.class);



            // The service keys are committed synchronously before startService, so they are
            // already stored when the service starts.
            SharedPreferences.Editor editor= preferences.edit();
            editor.putString("codtrenoserviceupdate",results.get(0).getTrainCode());
            editor.putString("codstazioneserviceupdate",results.get(0).getStationCode());
            editor.putInt("tipotrenoserviceupdate",0);
            editor.commit();

            startService(i);


            saveTrainAndFinish(results.get(0).getTrainCode(),0);
        }
        else
        {
            // più risultati: viene usato il primo
            Intent i = new Intent(getApplicationContext(), UpdateWidgetService.class);
            SharedPreferences.Editor editor= preferences.edit();
            editor.putString("codtrenoserviceupdate",results.get(0).getTrainCode());
            editor.putString("codstazioneserviceupdate",results.get(0).getStationCode());
            editor.putInt("tipotrenoserviceupdate",0);
            editor.commit();
            startService(i);
            saveTrainAndFinish(results.get(0).getTrainCode(),0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // This runs after BaseActivity.onCreate has installed the toolbar as the action bar, so it
       // replaces the app-name title set there.
       if(getSupportActionBar()!=null) getSupportActionBar().setTitle(this.getResources().getString(R.string.widget_configuration));
        // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_widgetsetup);
        /*****
         Google analytics
         ****/
        // Obtain the shared Tracker instance.
        ApplicationClass application = (ApplicationClass) getApplication();
        // The tracker comes from ApplicationClass, so this screen view and the search events below
        // go through the application's tracker.
        tracker = application.getTracker(ApplicationClass.TrackerId.APP_TRACKER);
        tracker.setScreenName(logTag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        // Get the ad view.
        adview = findViewById(R.id.adViewWidgetSetup);
        // The ad loads asynchronously; finish destroys the view.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adview.loadAd(adRequest);

        // Default shared preferences are the same store WidgetProvider reads codtrenowidget from.
        preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Bundle extras =getIntent().getExtras();
        if(extras != null) {
            // If the extra is missing, INVALID_APPWIDGET_ID is kept.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            action=extras.getString("azione");
        }
        // Kept as a field for the Toast in confirmTrainCode and for the Italo task started in
        // runSearch.
        activity=this;
        // Se l'utente esegue il "back" avremo la conferma della non-avvenuta configurazione.
 /*
                    Nel caso che l'utente annulli il processo di aggiunta del widget alla schermata iniziale
                    occorrerà notificare al sistema l'annullamento dell'operazione. Per fare questo restituiamo il RESULT_CANCELED
                     attraverso la funzione setResult->
                 */
            setResult(RESULT_CANCELED, null);
        /*****
         SOVRAPPOSIZIONE UI
         *****/
        overlay=findViewById(R.id.overlayContainerWidget);
        // The listener returns true for every touch, so while the overlay is visible it swallows
        // taps meant for the input, radio buttons and list beneath it.
        overlay.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });
        /*****
         UI INIT
         *****/
        radioGroup=findViewById(R.id.radioGroupWidget);
        trainCodeInput=findViewById(R.id.trainCodeSearch);
        //Intercetta il click alla tastiera search
        trainCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                         boolean handled = false;
                                                         // Only the keyboard's search action starts a search.
                                                         // For any other action the method returns false,
                                                         // which leaves that action to the default handling.
                                                         if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                                             InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                                             imm.hideSoftInputFromWindow(trainCodeInput.getWindowToken(), 0);
                                                             runSearch();
                                                             handled = true;
                                                         }
                                                         return handled;
                                                     }
                                                 });
        // Intercetta il click del bottone search
        searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(trainCodeInput.getWindowToken(), 0);

                                                runSearch();
                                            }
                                        });
        //treni result
        resultsList = findViewById(R.id.trainResultsList1);
        // Inizializzo lista risultati treni
        if (searchResults == null)
            searchResults = new ArrayList<TrainResult>();
        // The adapter is built on searchResults. Because the host here is a WidgetConfig,
        // TrainAdapter's row click does nothing.
        resultsAdapter = new TrainAdapter(
                this, R.layout.trainitem, searchResults);
        resultsList.setAdapter(resultsAdapter);
        // registra la ricerca treni al click sulla lente di ingrandimento
        searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nasconde la tastiera
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(trainCodeInput.getWindowToken(), 0);
                runSearch();
            }

        });

    }

    /**
     * Lancia l'aggiornamento del treno usato nel widget .
     */
    public void runSearch() {
        //Stabilisce se lanciare la ricerca del treno con il sito di trenitalia oppure sul sito di ntv
        // index is the checked button's position among the group's children: 0 is Trenitalia and 1
        // is Italo. Reordering the buttons in the layout swaps which service is searched.
        int index = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));
        // Example: with the first radio button checked, index 0 starts TrainSearchTask with the
        // typed code, and with the second, index 1 starts ItaloCheckTask. With none checked,
        // getCheckedRadioButtonId returns -1, findViewById then returns null, indexOfChild yields
        // -1, and no task starts.
        if (index == 0)
        { // -- Trenitalia
            Log.d("debug","start service trenitalia update");
            TrainSearchTask searchTask = new TrainSearchTask(this,trainCodeInput.getText().toString());
            // The tasks take no execute parameters, since the code reaches them through the
            // constructor or setTrainNumber.
            searchTask.execute(new Void[0]);
        } else if (index == 1) { // -- Italo
            ItaloCheckTask checkTask = new ItaloCheckTask();
            checkTask.setActivity(activity);
            checkTask.setTrainNumber(trainCodeInput.getText().toString());
            checkTask.execute(new Void[0]);
        }
        // The overlay is shown after the task starts; each of the three result callbacks hides it
        // again.
        showOverlay();
    }
}
