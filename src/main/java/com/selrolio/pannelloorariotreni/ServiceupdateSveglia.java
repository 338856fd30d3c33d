/*
 * Runs a foreground Android service that works as a stop alarm for one train. A Timer task polls
 * the viaggiatreno REST endpoints every 20 seconds for the train's status and its stop list, and
 * hands each result as a Message to a handler running on its own HandlerThread. The handler finds
 * the chosen stop, works out how many minutes remain, and either refreshes the ongoing
 * notification or plays a sound and vibrates. onCreate must run before onStartCommand, because it
 * creates the handler, wake lock and receiver that the later steps use. A "stop_sveglia"
 * broadcast, sent by tapping or dismissing the notification, stops the service, and onDestroy then
 * frees the wake lock, timer and thread.
 */
package com.selrolio.pannelloorariotreni;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ServiceupdateSveglia extends Service {

    /**
     * Registered in onCreate for the "stop_sveglia" action and unregistered in onDestroy.
     */
    private  StopReceiver stopReceiver;
    /**
     * Holds the latest startId. stopSelf(int) stops the service only when it gets the most recent
     * start id, so this must be updated on every start for a stop broadcast to work.
     */
    private static int lastStartId;
    /**
     * Background thread whose Looper runs ResponseHandler, so that results are handled and
     * notifications posted off both the main thread and the Timer thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    private Looper looper;
    /**
     * Set in onCreate and used by the show methods to replace notification 1338 in place.
     */
    private  static NotificationManager notificationManager;

    /**
     * Points to the running service once onCreate has run. ResponseHandler and StopReceiver call
     * the service through it.
     */
    private static ServiceupdateSveglia instance = null;

    /**
     * Static monitor that ResponseHandler holds while it updates lastUpdateTime and the
     * notification.
     */
    private static Object lock = new Object();
    /**
     * System.nanoTime() value of the newest poll whose result was handled. Because it is static,
     * it survives from one service instance to the next within the same process.
     */
    private static long lastUpdateTime = 0;
    /**
     * Minutes until the train reaches the stop, delay included. In delay mode ResponseHandler sets
     * it to delay plus minutes left, otherwise to 0, and showArrivalAlarm shows it.
     */
    private int minutesToArrival;
    /**
     * The stop picked by the user, read from the "fermata" extra. Its getTrainNumber2() value is
     * both the notification title and the key used to find the matching entry in stops.
     */
    private StopInfo fermata;
    /**
     * Latest stop list, written by updateTask on the Timer thread. It becomes null when the stops
     * request returns a non-200 code.
     */
    private ArrayList<StopInfo> stops;
    /**
     * Latest train status, written by updateTask. It becomes null when the details request returns
     * a non-200 code.
     */
    private TrainStatus trainDetails;
    private Timer timer;
    /**
     * Last path segment of both request URLs, taken from the "treno" extra.
     */
    private String trainNumber;
    /**
     * Path segment before the train number in both URLs, taken from the "stazione" extra.
     */
    private String stationName;
    /**
     * From the "minuti" extra. In delay mode it is subtracted from the minutes left, so the alarm
     * goes off that many minutes early.
     */
    private int alarmMinutes;
    private long serviceStartTime = 0;

    /**
     * A partial wake lock keeps the CPU running while the screen is off, so the Timer keeps
     * polling. It is held from onCreate until onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    // intervallo di aggiornamento - 20 secondi
    private static final long PERIOD = 20000L;


    @Override
    public void onCreate() {
        super.onCreate();

        // Posts a placeholder at once, since a foreground service must show a notification. Every
        // later startForeground and notify call reuses id 1338, so each one replaces this
        // notification instead of adding another.
        startForeground(1338, createNotification());
        Log.d("MSG", "servizio creato");
        timer = new Timer();
        instance = this;
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "DoNjfdhotDimScreen");
        // Acquired with no timeout, so the lock stays held until onDestroy releases it.
        wakeLock.acquire();

        //thread che gestisce le risposte degli aggiornamenti
        handlerThread = new HandlerThread("gestorerisposte");
        handlerThread.start();

        //receiver per chiuder il servizio
        stopReceiver = new StopReceiver();
        IntentFilter filter = new IntentFilter("stop_sveglia");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, which is where
        // the notification's PendingIntents come from.
        registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);


        // getLooper waits until the started thread has prepared its Looper, so
        // handlerThread.start() has to come first.
        looper = handlerThread.getLooper();
        handler = new ResponseHandler(looper);

        notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Undoes the work of onCreate: releases the wake lock, stops the polling, ends the handler
     * thread, removes the notification and unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        wakeLock.release();

        // Cancelling stops any further polls. A task that is already running may still finish its
        // requests.
        timer.cancel();
        handlerThread.quit();
        //rimuove notifica foreground
        stopForeground(true);

        if(stopReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The catch only logs it, so the destroy carries on.
                unregisterReceiver(stopReceiver);
            } catch (IllegalArgumentException e) {
                Log.d("eccezione gestita", "receiver non registrato");
            };
        }

        Log.d("MSG", "destroy service");

        super.onDestroy();
    }


    /**
     * Either stops the service or (re)configures the alarm from the extras and restarts polling.
     * Every start replaces the target stop, train and station, so a second start switches the
     * alarm to the new values.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        lastStartId = startId;
        Log.d("MSG","Partito " +lastStartId);
        //richiesta di uscita dal servizio
        if(intent != null && intent.getAction().equalsIgnoreCase("killservicenew_sveglia")){
            stopSelf(lastStartId);
            return START_REDELIVER_INTENT;
        }

            if (intent != null) {
                //prendiamo il pacchetto
                if (!intent.getAction().equalsIgnoreCase("killservicenew_sveglia")) {

                    // Keys read from the extras: "minuti" (int), "fermata" (serializable
                    // StopInfo), "treno" and "stazione" (strings).
                    Bundle extras = intent.getExtras();
                    alarmMinutes = extras.getInt("minuti");
                    fermata = (StopInfo) extras.getSerializable("fermata");
                    trainNumber = extras.getString("treno");
                    stationName = extras.getString("stazione");
                }
            }

            //receiver per chiuder il servizio
            Intent stopIntent = new Intent("stop_sveglia");
            // Both PendingIntents below use request code 0 and equal intents, so getBroadcast
            // hands back the same broadcast each time.
            stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
            // The title is the bare getTrainNumber2() value. The later notifications put "Fermata
            // " in front of it.
            contentView.setTextViewText(R.id.titlen, fermata.getTrainNumber2());


            contentView.setTextViewText(R.id.feed, "In attesa di aggiornamenti");
            //nasconde la seconda riga della notifica
            contentView.setViewVisibility(R.id.cell2, View.GONE);

            // Tapping the image sends "stop_sveglia", and StopReceiver then stops the service.
            contentView.setOnClickPendingIntent(R.id.imgsveglia,stopPendingIntent);

            // The delete intent sends the same broadcast, so dismissing the notification also
            // stops the service.
            PendingIntent actionDeleteIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder;

            // From Android O a notification needs a channel id, hence the two-argument Builder.
            // Older versions use setContent instead of setCustomContentView.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, "sveglia_fermata")
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.horequal2)
                        .setCustomContentView(contentView)
                        .setDeleteIntent(actionDeleteIntent)
                        .setChannelId("sveglia_fermata");

            } else {
                builder = new Notification.Builder(this)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.horequal2)
                        .setContent(contentView)
                        .setDeleteIntent(actionDeleteIntent);

            }



            // Each start cancels the old Timer and creates a new one, because a cancelled Timer
            // accepts no more tasks. A TimerTask can be scheduled only once, so each start
            // schedules a new task that runs updateTask.
            try {
                //elimina timer precendente
                timer.cancel();
                timer = new Timer("aggiornaSveglia");
                //START AGGIORNAMENTO
                if(serviceStartTime == 0) serviceStartTime = System.currentTimeMillis();
                // A delay of 0 makes the first poll run at once, then one every PERIOD. Each
                // request can block for up to its 15 s connect and read timeouts, and at a fixed
                // rate the delayed runs then fire back to back to catch up.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs updateTask's body directly on this Timer thread. updateTask itself
                        // is never scheduled.
                        updateTask.run();
                    }
                }, 0,  PERIOD);
                // Replaces the onCreate placeholder, still with id 1338, with a notification
                // titled with the chosen stop.
                startForeground(1338, builder.build());
            } catch (Exception e) {
                // Any exception from scheduling or from startForeground ends up here and is
                // reported only with a toast.
                Toast.makeText(getApplicationContext(),"Servizi di aggiornamento già attivi, disattivali e riprova",Toast.LENGTH_LONG).show();
            }

        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // another explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so null is returned.
        return null;
    }


    //formatta il timestamp in HH:mm
    private String formatTime(String time) {
        try {
            Long millis = Long.valueOf(time);
            return new SimpleDateFormat("HH:mm", Locale.ITALY).format(new Date(millis));
        } catch (Exception e) {
            return "N/A";
        }
    }

    //DETAIL TRENO
    private  Object fetchTrainDetails() {
        try {
            StringBuilder text = new StringBuilder("");
            try {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (!isConnected) {
                    Log.d("ERROR", "internet non accessibile");
                    // Throwing here only jumps into the inner catch, so a missing connection gives
                    // the same error string as a parse failure.
                    throw new JSONException("errorinternet");
                }

                // The station and train number go into the path as they are, with no encoding.
                URL url = new URL("http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/andamentoTreno/"+stationName+"/" + trainNumber);
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestMethod("GET");
                httpcon.setConnectTimeout(15000);
                httpcon.setReadTimeout(15000);
                httpcon.connect();

                // Any code other than 200 returns null. updateTask stores that null and reports
                // the poll as failed.
                if (httpcon.getResponseCode() == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without separators, which is enough for JSON.
                        text.append(line);

                    }
                    br.close();
                } else {
                    //if the response code is other than 200
                    httpcon.disconnect();
                    return null;
                }

                // Fills empty array slots with null so the JSON parser accepts them. The
                // three-comma pass must run first: one pass of ",," over ",,," matches only the
                // first pair and leaves ",null,,", with an empty slot still in it.
                String reply = text.toString().replaceAll(",,,", ",null,null,").replaceAll(",,", ",null,");

                TrainStatus status = new TrainStatus();
                // getString throws JSONException for a missing key, which gives the error string.
                // A JSON null comes back as the text "null", which replace turns into "N/A".
                JSONObject trainObject = new JSONObject(reply);
                  String origin = trainObject.getString("origine");
                  String origin_departure_time = trainObject.getString("compOrarioPartenzaZero").replace("null", "N/A");
                  String effective_origin_departure_time = trainObject.getString("compOrarioPartenzaZeroEffettivo").replace("null", "N/A");
                  String destination = trainObject.getString("destinazione");
                  String destination_arrival_time = trainObject.getString("compOrarioArrivoZero").replace("null", "N/A");
                  String effective_destination_arrival_time = trainObject.getString("compOrarioArrivoZeroEffettivo").replace("null", "N/A");
                  String delay = trainObject.getString("ritardo").replace("null", "N/A");
                  String last_detection_time = trainObject.getString("compOraUltimoRilevamento").replace("null", "N/A");
                  String last_detection_station = trainObject.getString("stazioneUltimoRilevamento");
                  // This local variable shadows the trainNumber field, so the number used in the
                  // URLs stays unchanged.
                  String trainNumber = trainObject.getString("compNumeroTreno");


                status.setOrigin(origin);
                status.setDestination(destination);
                status.setOriginDepartureTime(origin_departure_time);
                status.setOriginActualDepartureTime(effective_origin_departure_time);
                status.setDestinationArrivalTime(destination_arrival_time);
                status.setDestinationActualArrivalTime(effective_destination_arrival_time);
                status.setDelay(delay);
                status.setLastDetectionTime(last_detection_time);
                status.setLastDetectionStation(last_detection_station);
                status.setTrainNumber(trainNumber);


                return status;
            } catch (Exception e) {
                System.out.println("error; " + e.getMessage());
                return "error_network_parser";

            }
        } catch (Exception e) {
            return null;
        }
    }


    //FERMATE
    private Object fetchStops() {
        ArrayList<StopInfo> stops = new ArrayList<StopInfo>();

        try {
            StringBuilder text = new StringBuilder("");
            try {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (!isConnected) {
                    Log.d("ERROR", "internet non accessibile");
                    throw new JSONException("errorinternet");
                }


                URL url = new URL("http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/tratteCanvas/"+stationName+"/" + trainNumber);
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestMethod("GET");
                httpcon.setConnectTimeout(15000);
                httpcon.setReadTimeout(15000);
                httpcon.connect();

                if (httpcon.getResponseCode() == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                    }
                    br.close();
                } else {
                    //if the response code is other than 200
                    httpcon.disconnect();
                    stops = null;
                    return stops;
                }

                // Same empty-slot fix as in fetchTrainDetails.
                String reply = text.toString().replaceAll(",,,", ",null,null,").replaceAll(",,", ",null,");

                JSONArray arr = new JSONArray(reply);

                for (int i = 0; i < arr.length(); i++) {
                    // The stop's own fields sit in the nested "fermata" object, while first, last
                    // and stazioneCorrente sit on the array element itself.
                    JSONObject stopObject = arr.getJSONObject(i).getJSONObject("fermata");
                    StopInfo stop = new StopInfo();
                    stop.setId(stopObject.getString("id"));
                    stop.setStationName(stopObject.getString("stazione"));
                    stop.setLast(arr.getJSONObject(i).getBoolean("last"));
                    stop.setFirst(arr.getJSONObject(i).getBoolean("first"));
                    // trim and then replaceAll("\\s+", "") remove every space, so "12 A" is stored
                    // as "12A".
                    stop.setScheduledPlatform(stopObject.getString("binarioProgrammatoPartenzaDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", ""));
                    stop.setActualPlatform(stopObject.getString("binarioEffettivoPartenzaDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", ""));
                    // Each of the "programmata" and "effettiva" values is stored twice: as raw
                    // text, and formatted through formatTime as HH:mm, where "N/A" stays "N/A".
                    stop.setScheduledTimestamp(stopObject.getString("programmata").replace("null", "N/A").trim().replaceAll("\\s+", ""));
                    stop.setScheduledTime(formatTime(stopObject.getString("programmata").replace("null","N/A").trim().replaceAll("\\s+", "")));
                    stop.setActualTime(formatTime(stopObject.getString("effettiva").replace("null","N/A").trim().replaceAll("\\s+", "")));
                    stop.setActualTimestamp(stopObject.getString("effettiva").replace("null","N/A").trim().replaceAll("\\s+", ""));
                    stop.setCurrentStation(arr.getJSONObject(i).getBoolean("stazioneCorrente"));

                    //senza binario di partenza si usa quello di arrivo
                    if(stop.getDestinationStation().equalsIgnoreCase("N/A") && stop.getDeparturePlatform().equalsIgnoreCase("N/A")) {
                        if(!stopObject.getString("binarioProgrammatoArrivoDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", "").equalsIgnoreCase("N/A")
                        || !stopObject.getString("binarioEffettivoArrivoDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", "").equalsIgnoreCase("N/A")) {

                            stop.setScheduledPlatform(stopObject.getString("binarioProgrammatoArrivoDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", ""));
                            stop.setActualPlatform(stopObject.getString("binarioEffettivoArrivoDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", ""));
                        }
                    }

                    // A JSON error in any single element sends control to the catch, so the whole
                    // poll returns the error string rather than a partial list.
                    stops.add(stop);
                }
            } catch (Exception e) {
                System.out.println("error; " + e.getMessage());
                return "error_network_parser";
            }
        } catch (Exception e) {
            return null;
        }
        return stops;
    }

    /**
     * Body of one poll, called from the Timer thread every PERIOD. It fetches the details, fetches
     * the stops only if the details did not fail, and sends the handler one message carrying
     * "startTime", "esito" and, on success, both results.
     */
    private TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {

            Log.d("task", "avviato task aggiornamneto " + System.nanoTime());


            // The nanoTime stamp lets ResponseHandler ignore a result older than the one already
            // handled.
            long executionTime = System.nanoTime();
            // obtainMessage takes a pooled Message already aimed at handler.
            Message msg = handler.obtainMessage();
            Bundle  bundle = new Bundle();

            boolean esito = true;

            bundle.putLong("startTime", executionTime );

            Object detailsResult = fetchTrainDetails();
            // A null result is not a String, so it is stored in trainDetails and esito stays true.
            // The null check further down then marks the poll as failed.
            if (detailsResult instanceof String) esito = false;
            else trainDetails = (TrainStatus) detailsResult;

            if(esito) {
                // Skipped after a failed details request, which saves the second network call.
                Object stopsResult = fetchStops();
                if (stopsResult instanceof String) esito = false;
                else stops = (ArrayList<StopInfo>) stopsResult;
            }

            //se esito è false
            if(!esito){
                bundle.putBoolean("esito", false);
            } else {
                // Both fields can hold null from this poll when one of the requests returned a
                // non-200 code.
                if (trainDetails != null && stops != null) {
                    bundle.putBoolean("esito", true);
                    bundle.putSerializable("detailtreno", trainDetails);
                    bundle.putSerializable("fermatetreno", stops);
                }else{
                    bundle.putBoolean("esito", false);
                }
            }

            msg.setData(bundle);
            // The message is handled on handlerThread, in the order it was sent.
            handler.sendMessage(msg);
        }
    };



    /**
     * Runs on handlerThread and turns each poll result into a notification update or an alarm.
     * consecutiveErrors counts the failed polls since the last success.
     */
    private class ResponseHandler extends Handler {

        int consecutiveErrors = 0;

        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // updateTask always attaches a Bundle, so peekData returns it here.
            Bundle recdata = msg.peekData();

            boolean esito = recdata.getBoolean("esito");
            // Both values are null for failure messages. They are read only in the success branch.
            ArrayList<StopInfo> stops = (ArrayList<StopInfo>) recdata.getSerializable("fermatetreno");
            TrainStatus detailTreno = (TrainStatus) recdata.getSerializable("detailtreno");

            if(esito){
                Log.d("MSG Ricevuto thread",Long.toString(recdata.getLong("startTime")) + " esito: " + esito);
            }


            //syncronized block
            synchronized (lock) {
                try {
                    //errore viaggiatreno
                    if (!esito) {
                        Log.d("Errore rilevato", "no connection ");
                        consecutiveErrors++;

                        //allarma notificando il  problema
                        if (consecutiveErrors == 5) {
                            consecutiveErrors = 0;
                            instance.showNetworkErrorAlarm();
                        }
                    } else {
                        consecutiveErrors = 0;

                        //controlla se ho un messaggio piú recente di quello visualizzato
                        if (recdata.getLong("startTime") > lastUpdateTime && esito) {
                            lastUpdateTime = recdata.getLong("startTime");

                            //found= esiste in array dei treni
                            StopInfo stop = null;
                            boolean found = false;
                            // The loop stops at the first stop whose getTrainNumber2() matches the
                            // chosen one, ignoring case. If none matches, stop stays null and
                            // nothing is shown.
                            for(int i = 0; i < stops.size() && found == false; i++){
                               if(stops.get(i).getTrainNumber2().equalsIgnoreCase(fermata.getTrainNumber2())) {
                                   stop = stops.get(i);
                                   found = true;
                               }
                            }
                            if(stop != null) {

                                String timestamp;
                                boolean delaymode;
                                // The alarm time comes from getTrainNumber() when getDelay() holds
                                // a value other than "N/A". Otherwise it comes from getPlatform(),
                                // and delaymode adds the train's delay.
                                if(stop.getDelay() != null && !stop.getDelay().isEmpty() && !stop.getDelay().equalsIgnoreCase("N/A")) {
                                    timestamp = stop.getTrainNumber();
                                    delaymode = false;
                                } else {
                                    timestamp = stop.getPlatform();
                                    delaymode = true;
                                }


                                // Long.valueOf throws on text that is not a number. The catch
                                // below then only logs it, and the notification keeps its previous
                                // content.
                                Long millis = Long.valueOf(timestamp);
                                Date date = new Date(millis);
                                long restiamo = date.getTime() - System.currentTimeMillis();
                                // toMinutes truncates toward zero: 630000 ms gives 10, and -30000
                                // ms gives 0. So the alarm fires only once at least a full minute
                                // has passed.
                                long minutesLeft = TimeUnit.MILLISECONDS.toMinutes(restiamo);


                                //aggiunge il ritardo del treno ai minuti rimanenti
                                minutesToArrival = 0;
                                if(delaymode) {
                                    // Example: minutesLeft 10, delay "5" and alarmMinutes 8 give
                                    // minutesToArrival 15 and minutesLeft 10 + 5 - 8 = 7, shown as
                                    // "sveglia tra: 7 min". A delay of "N/A" makes Integer.valueOf
                                    // throw.
                                    minutesToArrival = (int) (Integer.valueOf(detailTreno.getDelay()) + minutesLeft);
                                    minutesLeft += Integer.valueOf(detailTreno.getDelay()) - alarmMinutes;
                                }
                                Log.d("sveglia","restano: "+minutesLeft);
                                //se treno arrivato lanciamo sveglia
                                if (minutesLeft < 0) {
                                    // Nothing turns the alarm off, so it fires again on every
                                    // newer successful poll while minutesLeft stays negative,
                                    // until the service is stopped.
                                    showArrivalAlarm();
                                } else {
                                    showDelayNotification(detailTreno.getDelay(), (int) minutesLeft );
                                }
                            }

                        }
                    }
                } catch (Exception e){
                    // Catches failures such as number parsing or a null stop list, and only logs
                    // them.
                    Log.e("sveglia","e: "+e.getMessage());
                }
            }
        }


    }

    /**
     * Rebuilds notification 1338 with the train's delay and the minutes left before the alarm.
     * Tapping the image or dismissing the notification still sends the stop broadcast.
     */
    private void showDelayNotification(String delay, int minutes) {
        Intent stopIntent = new Intent("stop_sveglia");
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);

        contentView.setTextViewText(R.id.titlen, "Fermata "+fermata.getTrainNumber2());

        contentView.setTextViewText(R.id.feed, "");
        contentView.setTextViewText(R.id.cell2, "");
        contentView.setViewVisibility(R.id.cell2, View.VISIBLE);

        contentView.setTextViewText(R.id.feed,"ritardo treno: " + delay);
        contentView.setTextViewText(R.id.cell2,"sveglia tra: "+minutes+" min");
        contentView.setOnClickPendingIntent(R.id.imgsveglia,stopPendingIntent);



        PendingIntent actionDeleteIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "sveglia_fermata")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setCustomContentView(contentView)
                    .setDeleteIntent(actionDeleteIntent)
                    .setChannelId("sveglia_fermata");

        } else {
            builder = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setContent(contentView)
                    .setDeleteIntent(actionDeleteIntent);

        }


        //da fare per non fare la vibrazione ad ogni aggiornamento
        builder.setOnlyAlertOnce(true);

        // Same id as the foreground notification, so the content is updated in place.
        notificationManager.notify(1338, builder.build());
    }


    /**
     * Replaces notification 1338 with the active-alarm view, then plays the sound and vibrates.
     * ResponseHandler calls it from handlerThread.
     */
    public void showArrivalAlarm() {
        Intent stopIntent = new Intent("stop_sveglia");
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);

        contentView.setTextViewText(R.id.titlen, "Fermata "+fermata.getTrainNumber2());
        contentView.setTextViewText(R.id.feed,"Sveglia ATTIVA");
        contentView.setViewVisibility(R.id.cell2, View.VISIBLE);
        // Shows 0 when the time came from the non-delay branch.
        contentView.setTextViewText(R.id.cell2, "Mancano " +minutesToArrival + " all'arrivo");


        // A new MediaPlayer is created on each call and released by its listener after the second
        // play.
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sveglia);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Counter kept in the listener. The clip plays once from start() and is restarted once
            // on completion, so it sounds twice in all, and is then released.
            int times_played = 0;

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (times_played < 1){
                    times_played++;

                    mp.start();
                } else {
                    mp.release();
                }
            }
        });


        contentView.setOnClickPendingIntent(R.id.imgsveglia,stopPendingIntent);

        PendingIntent actionDeleteIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "sveglia_fermata")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setCustomContentView(contentView)
                    .setDeleteIntent(actionDeleteIntent)
                    .setChannelId("sveglia_fermata");

        } else {
            builder = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setContent(contentView)
                    .setDeleteIntent(actionDeleteIntent);

        }

        notificationManager.notify(1338, builder.build());
        // The sound starts only after the notification has been posted.
        mediaPlayer.start();
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        if( vibrator.hasVibrator()) {
            // The first value is the wait before vibrating, then on and off times alternate, 3900
            // ms in all. A repeat index of -1 plays the pattern once.
            long[] pattern = {0, 400, 100, 400, 100, 800, 300, 400, 100, 400 ,100 ,800};
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Called through instance after five failed polls in a row. It shows a network warning on
     * notification 1338, plays the alarm sound twice and vibrates with the same pattern as the
     * arrival alarm.
     */
    public void showNetworkErrorAlarm() {
        Intent stopIntent = new Intent("stop_sveglia");
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);

        contentView.setTextViewText(R.id.titlen, "Fermata " + fermata.getTrainNumber2());
        contentView.setTextViewText(R.id.feed, "");
        contentView.setTextViewText(R.id.cell2, "");

        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sveglia);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // As in showArrivalAlarm, a second start from the completion callback makes the clip
            // play twice before it is released.
            int times_played = 0;

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (times_played < 1){
                    times_played++;

                    mp.start();
                } else {
                    mp.release();
                }
            }
        });


        // The second line is cleared rather than hidden, and the first line carries the warning.
        contentView.setViewVisibility(R.id.feed, View.VISIBLE);
        contentView.setTextViewText(R.id.feed,"Problemi di rete, verifica connessione!");
        contentView.setOnClickPendingIntent(R.id.imgsveglia,stopPendingIntent);

        PendingIntent actionDeleteIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "sveglia_fermata")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setCustomContentView(contentView)
                    .setDeleteIntent(actionDeleteIntent)
                    .setChannelId("sveglia_fermata");

        } else {
            builder = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setContent(contentView)
                    .setDeleteIntent(actionDeleteIntent);

        }

        notificationManager.notify(1338, builder.build());
        mediaPlayer.start();
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            long[] pattern = {0, 400, 100, 400, 100, 800, 300, 400, 100, 400, 100, 800};
            vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, -1);
        }
    }

    //ferma il servizio alla ricezione di "stop_sveglia"
    private class StopReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread when the notification's PendingIntent sends "stop_sveglia".
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Receiver ","ricevuto stop!");
            // Passing the latest start id lets stopSelf end the service, which then runs
            // onDestroy.
            instance.stopSelf(lastStartId);
        }
    }

    /**
     * Builds the placeholder that onCreate shows before any extras are known. It has no title and
     * shows "In attesa di aggiornamenti", with the second line hidden. Its tap and delete actions
     * send the same stop broadcast as the later notifications.
     */
    private Notification createNotification(){
        //receiver per chiuder il servizio
        Intent stopIntent = new Intent("stop_sveglia");
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.feed, "In attesa di aggiornamenti");

        contentView.setViewVisibility(R.id.cell2, View.GONE);
        contentView.setOnClickPendingIntent(R.id.imgsveglia,stopPendingIntent);

        PendingIntent actionDeleteIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "sveglia_fermata")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setCustomContentView(contentView)
                    .setDeleteIntent(actionDeleteIntent)
                    .setChannelId("sveglia_fermata");

        } else {
            builder = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.horequal2)
                    .setContent(contentView)
                    .setDeleteIntent(actionDeleteIntent);

        }


        // onStartCommand replaces this notification, under the same id, once the stop is known.
        return builder.build();
    }
}
