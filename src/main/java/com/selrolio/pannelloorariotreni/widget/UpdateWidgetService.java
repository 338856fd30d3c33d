/*
 * Refreshes every home-screen widget of WidgetProvider with the status of one saved train.
 * onHandleIntent shows a progress bar and reads the train code, station code and train type from
 * the default shared preferences. It then starts either two tasks, one for a status header and one
 * for a stop list, or a single page task, all of which are given this service. onDataReceived
 * draws the widgets once both results have arrived, and onItaloDetails draws from one route
 * result. onLoadFailure and showDataError bring back the update button. The callbacks read the
 * fields that onHandleIntent sets, so they depend on it having run first.
 */
package com.selrolio.pannelloorariotreni.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.TrainRoute;
import com.selrolio.pannelloorariotreni.StopInfo;
import com.selrolio.pannelloorariotreni.TrainStatus;
import com.selrolio.pannelloorariotreni.WidgetProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//define your service in manifest
public class UpdateWidgetService extends IntentService{
    private AppWidgetManager appWidgetManager;
    private TrainStatusTask viaggiaTrenoTask;
    private ItaloPageTask italoStatusTask;
    private String trainCode;
    private String stationCode;
    private SharedPreferences preferences;
    /**
     * The stop list from the stop task. Together with trainHeader, it must be present before
     * updateWidgetsFromStops runs.
     */
    private ArrayList<StopInfo> trainStops;
    private TrainStatus trainHeader;
    private RouteStopsTask routeStopsTask;
    /**
     * 0 selects the two-task path; any other value selects the single page task.
     */
    private int trainType;
    /**
     * Counts the results accepted by onDataReceived. It is only ever incremented, so the widgets
     * are drawn once, on the second accepted result, and later results do not redraw them.
     */
    private int receivedCount;
    /**
     * Only the first failure shows the toast and restores the update button. Later failures are
     * only counted.
     */
    private int failureCount;

    public UpdateWidgetService() {
        super("UpdateWidgetService");
    }

    /**
     * Returns the first stop that is not yet reached and directly follows a reached, non-cancelled
     * stop. With reached flags [true, true, false, false], the result is the stop at index 2. It
     * returns null when no stop is reached, when every stop is reached, or when the list has fewer
     * than two stops.
     */
    private StopInfo findUpcomingStop(ArrayList<StopInfo> trainStops) {
        StopInfo nextStop = null;
        boolean isFound = false;
        for (int i = 0; i < trainStops.size() - 1 && !isFound; i++) {
            if (!trainStops.get(i).isCancelled() && !trainStops.get(i).isCancelled() && !trainStops.get(i + 1).isReached() && trainStops.get(i).isReached()) {
                nextStop = trainStops.get(i + 1);
                isFound = true;
            }
        }

        return nextStop;
    }

    /**
     * Returns the stop right after the first stop flagged as current. With the current flag on
     * index 3 of 5 stops, the result is index 4. It returns null when no stop is current or the
     * current stop is the last one.
     */
    private StopInfo findNextStop(ArrayList<StopInfo> trainStops){
        StopInfo nextStop = null;
        boolean isFound = false;
        int indexToSkip = -1;
        for(int i=0;i<trainStops.size() && !isFound;i++){
            if(trainStops.get(i).isCurrentStop()){
                indexToSkip = i;
                isFound = true;
            }
        }


        if(indexToSkip != -1 && indexToSkip < trainStops.size()-1){
            nextStop = trainStops.get(indexToSkip + 1);

        }

        return nextStop;
    }

    /**
     * Uses a full update for each widget, so the views not set here show the layout defaults.
     * Every widget id gets the same content.
     */
    private void updateWidgetsFromStops(){
        Log.w("updateservicecomplete ",trainHeader.getTrainNumber());
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widgetlayout);
            WidgetProvider.keepButtons(getApplicationContext(), remoteViews);

            //Descrizione prossima fermata, prossima stazione, ora arrivo
            StopInfo stop = findNextStop(trainStops);

            if(stop != null) {
                remoteViews.setTextViewText(R.id.text_train_number,stop.getTrainNumber2());
                remoteViews.setTextViewText(R.id.text_next_station,stop.getViaStation());
                remoteViews.setTextViewText(R.id.text_departure_time,stop.getDepartureTime());
            }
            else{
                remoteViews.setViewVisibility(R.id.text_train_number,View.GONE);
                remoteViews.setTextViewText(R.id.text_next_station,"N/A");
                remoteViews.setTextViewText(R.id.text_departure_time,"N/A");
                remoteViews.setTextViewText(R.id.text_arrival_time,"N/A");
            }

            //Calcolo ora di arrivo in base al ritardo
            if(stop != null) {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(new Date());
                // A departure time of "N/A" leaves the arrival field unset. The time must
                // otherwise be "HH:mm".
                if(!stop.getDepartureTime().equalsIgnoreCase("N/A")) {
                    String[] departureTime = stop.getDepartureTime().split(":");
                    // The clock is moved to that time today, and then the header delay in minutes
                    // is added. For example, "14:35" with delay "12" shows "14:47", and "23:55"
                    // with "10" rolls over to "00:05". A delay that is not an integer makes
                    // Integer.valueOf throw, and the exception leaves this method.
                    calendar.set(GregorianCalendar.HOUR_OF_DAY, Integer.valueOf(departureTime[0]));
                    calendar.set(GregorianCalendar.MINUTE, Integer.valueOf(departureTime[1]));

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.ITALIAN);
                    Log.d("DEBUG",sdf.format(calendar.getTime()));
                    calendar.add(Calendar.MINUTE, Integer.valueOf(trainHeader.getDelay()));
                    remoteViews.setTextViewText(R.id.text_arrival_time,sdf.format(calendar.getTime()));
                }
            }

            //Numero treno e ritardo
            remoteViews.setTextViewText(R.id.text_train_name,trainHeader.getTrainNumber());
            remoteViews.setTextViewText(R.id.text_train_delay,trainHeader.getDelay());
            // The update button comes back and the progress bar that onHandleIntent showed is
            // hidden.
            remoteViews.setViewVisibility(R.id.layout_update,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.layout_progressbar,View.GONE);
            appWidgetManager.updateAppWidget(widgetId,remoteViews);
        }
    }

    /**
     * Draws every widget from one route result with a full update. It picks the upcoming stop,
     * cleans up its texts, derives a delay in minutes from the status text, and estimates an
     * arrival time. It uses the appWidgetManager that onHandleIntent stored.
     */
    public void onItaloDetails(TrainRoute lastRun) {
        Log.d("DEBUG","ITALO DETAILS FINISH");
        ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widgetlayout);
            WidgetProvider.keepButtons(getApplicationContext(), remoteViews);


            StopInfo stop = findUpcomingStop(lastRun.getStops());


            if(stop != null) {
                remoteViews.setTextViewText(R.id.text_train_number,stop.getTrainNumber2());
                // A blank via station shows as "N/A". Times come as "HH.mm" and are shown with a colon,
                // so "14.35" becomes "14:35".
                remoteViews.setTextViewText(R.id.text_next_station,stop.getViaStation().trim().replaceAll("^$","N/A"));
                remoteViews.setTextViewText(R.id.text_departure_time,stop.getDepartureTime().trim().replace(" ","N/A").replace(".",":"));
            }
            else{
                remoteViews.setViewVisibility(R.id.text_train_number,View.GONE);
                remoteViews.setTextViewText(R.id.text_next_station,"N/A");
                remoteViews.setTextViewText(R.id.text_departure_time,"N/A");
                remoteViews.setTextViewText(R.id.text_arrival_time,"N/A");
            }


            remoteViews.setTextViewText(R.id.text_train_name,"NTV " + this.trainCode);


            // The delay stays "N/A" when the status has no digits and does not mention "orario".
            // In that case the arrival sum below fails to parse, and its catch skips it.
            String delay = "N/A";
            if(lastRun.getDelayStatus().toLowerCase().contains("orario")) delay =  "0";
            else if(lastRun.getDelayStatus().contains("ANTICIPO")){
                // A status with "ANTICIPO" is an early arrival, so the number gets a minus sign.
                // If the status holds several numbers, the loop keeps the last one, so a status
                // with "3" and then "15" gives "-15".
                Pattern p = Pattern.compile("-?\\d+");
                Matcher m = p.matcher(lastRun.getDelayStatus());
                while (m.find()) {
                    delay = "-" + m.group();
                }
            }
            else{
                Pattern p = Pattern.compile("-?\\d+");
                Matcher m = p.matcher(lastRun.getDelayStatus());
                // Any other status also keeps its last number as the delay in minutes.
                while (m.find()) {
                    delay = m.group();
                }
            }

            //Calcolo ora di arrivo in base al ritardo
            if(stop != null) {
                try {
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(new Date());
                    if (!stop.getDepartureTime().equalsIgnoreCase("N/A")) {
                        // Times here use a dot, so the split is on "\\.". For example, "14.35"
                        // with delay "-3" shows "14:32". Any parse failure is caught, and the
                        // arrival field stays unset.
                        String[] departureTime = stop.getDepartureTime().split("\\.");

                        calendar.set(GregorianCalendar.HOUR_OF_DAY, Integer.valueOf(departureTime[0]));
                        calendar.set(GregorianCalendar.MINUTE, Integer.valueOf(departureTime[1]));

                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ITALIAN);
                        Log.d("DEBUG", sdf.format(calendar.getTime()));
                        calendar.add(Calendar.MINUTE, Integer.valueOf(delay));
                        remoteViews.setTextViewText(R.id.text_arrival_time, sdf.format(calendar.getTime()));
                    }
                }
                catch (Exception exception){
                    Log.d("ERROR","parser orario eccezione");
                }
            }

            remoteViews.setTextViewText(R.id.text_train_delay,delay);
            remoteViews.setViewVisibility(R.id.layout_update,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.layout_progressbar,View.GONE);
            appWidgetManager.updateAppWidget(widgetId,remoteViews);
        }
    }

    /**
     * Shows a toast on every call and restores the update button. The partial update keeps the
     * data already shown. It relies on the appWidgetManager set by onHandleIntent.
     */
    public void showDataError(){
        Toast.makeText(this.getApplicationContext(),"Problema recupero dati treno italo, riprovare",Toast.LENGTH_SHORT).show();

        ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widgetlayout);
            WidgetProvider.keepButtons(getApplicationContext(), remoteViews);
            remoteViews.setViewVisibility(R.id.layout_update,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.layout_progressbar,View.GONE);
            appWidgetManager.partiallyUpdateAppWidget(widgetId,remoteViews);
        }
    }

    public void onLoadFailure(Object result) {
        failureCount++;
        if(failureCount == 1) {
            Toast.makeText(this,"errore nel caricamento dati,\nverificare la connessione dati ed aggiornare",Toast.LENGTH_SHORT).show();
            // Gets its own AppWidgetManager instead of relying on the one already stored in the
            // field.
            appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int widgetId : allWidgetIds) {
                RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                        R.layout.widgetlayout);
                WidgetProvider.keepButtons(getApplicationContext(), remoteViews);
                remoteViews.setViewVisibility(R.id.layout_update,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.layout_progressbar,View.GONE);
                appWidgetManager.partiallyUpdateAppWidget(widgetId,remoteViews);
            }
        }
    }

    /**
     * Accepts the header as a TrainStatus or the stop list as any ArrayList, in either order.
     * Other types are ignored and are not counted.
     */
    public void onDataReceived(Object receivedData) {
        if(receivedData instanceof TrainStatus){
            trainHeader = (TrainStatus) receivedData;
            receivedCount++;
        }
        else if(receivedData instanceof ArrayList){
            this.trainStops = (ArrayList<StopInfo>) receivedData;
            receivedCount++;
        }
        // The widgets are drawn only when the count becomes exactly 2.
        if(receivedCount == 2){
            updateWidgetsFromStops();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The progress bar replaces the update button until a callback restores it. This and the
        // failure paths update the widgets partially, so the data already shown stays.
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName thisWidget = new ComponentName(getApplicationContext(),WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.widgetlayout);
            WidgetProvider.keepButtons(getApplicationContext(), remoteViews);
            remoteViews.setViewVisibility(R.id.layout_update,View.GONE);
            remoteViews.setViewVisibility(R.id.layout_progressbar,View.VISIBLE);
            appWidgetManager.partiallyUpdateAppWidget(widgetId,remoteViews);
        }


        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing code comes back null and is passed to the tasks as it is. A missing type reads
        // as 0.
        trainCode = preferences.getString("codtrenoserviceupdate",null);
        stationCode = preferences.getString("codstazioneserviceupdate",null);
        trainType = preferences.getInt("tipotrenoserviceupdate",0);
        // Type 0 starts two tasks whose results both arrive through onDataReceived. Any other type
        // starts one page task, which gets the train code and this service.
        if(trainType == 0) {
            viaggiaTrenoTask = new TrainStatusTask(this, trainCode, stationCode);
            viaggiaTrenoTask.execute();

            routeStopsTask = new RouteStopsTask(this, trainCode, stationCode);
            routeStopsTask.execute();
        }
        else{
            italoStatusTask = new ItaloPageTask();
            italoStatusTask.setTrainNumber(trainCode);
            italoStatusTask.setWidgetService(this);
            italoStatusTask.execute();
        }
    }
}
