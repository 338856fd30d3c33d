/*
 * Runs a foreground service that polls a station board at a fixed rate and alerts the user when a
 * tracked train's delay or platform changes, when the train leaves the board, when the polling
 * deadline passes, or after repeated fetch failures. onCreate prepares the wake lock, a handler
 * thread, a receiver for the "stop" broadcast and the ongoing notification, and onStartCommand
 * reads the polling settings and the tracked train from the intent extras and schedules a new
 * Timer. Each timer tick builds a request address, fetches and parses the JSON reply into a list,
 * and posts the outcome in a Bundle to ResultHandler on the handler thread. ResultHandler compares
 * the tracked train with its fetched entry and calls back into the service through the static
 * instance, and each alert rewrites notification 1337, plays a sound and may vibrate. The
 * notification's button or delete action broadcasts "stop", which stops the service, and onDestroy
 * releases everything it set up.
 */
package com.selrolio.pannelloorariotreni;

import android.annotation.SuppressLint;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields (instance, currentTrain, lastUpdateTime, startId, lock, notificationManager) hold
 * the state shared with the static ResultHandler, so they outlive one service instance for as long
 * as the class stays loaded.
 */
public class Serviceupdatetreno extends Service {

	/**
	 * Replaced by a new Timer on every start; canceled when the deadline passes, when the train
	 * leaves the board and in onDestroy.
	 */
	private Timer timer;
	/**
	 * Not reference counted, so one release undoes the acquire in onCreate plus any number of
	 * acquires in onStartCommand.
	 */
	private PowerManager.WakeLock wakeLock;
	private Looper looper;
	private Handler handler;
	/**
	 * Lets the static ResultHandler and StopReceiver call the notify methods and stopSelf on the
	 * running service.
	 */
	private static Serviceupdatetreno instance; // istanza globale privata
	// notifica
	private static NotificationManager notificationManager;
	/**
	 * Kept so onDestroy can unregister the same object registered in onCreate.
	 */
	private StopReceiver receiver;

	// variabili passate dall'intent
	private int secondaryIntervalSeconds; // intervallo di aggiornamento intermediet
	/**
	 * Read from "minstop"; -1 disables the deadline, any other value is the number of minutes
	 * after startMillis when polling stops.
	 */
	private int stopAfterMinutes; // intervallo di stop aggiornamento
	/**
	 * 0 queries departures, 1 arrivals, 2 the station list of a city; any other value makes
	 * fetchTrains return the failure string "null".
	 */
	private int arrivalMode; // partenza, arrivo o elenco stazioni
	private int intervalSeconds; // intervallo di aggiornamento
	private String stationCode; // codice stazione
	/**
	 * Replaced by the fetched entry whenever its delay or platform differs, so the next comparison
	 * is against the last notified values.
	 */
	private static TrainInfo currentTrain; // treno cercato
	/**
	 * Holds the System.nanoTime start of the last accepted fetch; results started no later than
	 * this are ignored.
	 */
	private static long lastUpdateTime = 0; // ultimo aggiornamento

	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onCreate() {
		super.onCreate();
		// Android requires a started foreground service to post its notification promptly, so a
		// placeholder is shown here and later replaced under the same id 1337.
		startForeground(1337, buildStickyNotification());
		Log.d("MSG", "servizio creato");
		timer = new Timer();
		// salvo riferimento alla instanza del servizio nella variabile statica
		instance = this;
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU running so the timer keeps polling with the screen
		// off. It is held while the timer polls: released when polling stops or at onDestroy, and
		// taken again by a later start.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNjfdhotDimScreen");
		wakeLock.setReferenceCounted(false);
		// Taken at creation even before any start command; onStartCommand acquires again, which is
		// harmless because the lock is not counted.
		wakeLock.acquire();
		handlerThread = new HandlerThread("gestorerisposte");
		// Results are handled on this thread, not on the Timer thread or the main thread, so
		// message processing never blocks the UI.
		handlerThread.start();
		receiver = new StopReceiver();
		IntentFilter intentFilter = new IntentFilter("stop");
		// Listens for the "stop" action sent by the notification's button and delete intents; not
		// exported, so only this app's broadcasts reach it.
		registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		looper = handlerThread.getLooper();
		// Bound to the handler thread's looper, so handleMessage runs there in the order the Timer
		// thread sends messages.
		handler = new ResultHandler(looper);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	}

	/**
	 * Builds the notification shown before any train data is known, with the second difference
	 * line hidden.
	 */
	private Notification buildStickyNotification() {
		Intent stopIntent = new Intent("stop");
		// Same action and request code 0 in every method, so the same PendingIntent is reused each
		// time the notification is rebuilt.
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_updateservice);
		expandedView.setTextViewText(R.id.testo_diff, "In attesa di aggiornamenti");
		expandedView.setViewVisibility(R.id.testo_diff2, View.GONE);
		;
		expandedView.setOnClickPendingIntent(R.id.button, stopPendingIntent);

		// Used as the delete intent too, so dismissing the notification stops the service the same
		// way the button does.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// From Android O on, notifications must name a channel, here "updateTreno"; older versions
		// use the deprecated setContent with no channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(Serviceupdatetreno.this, "updateTreno").setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(expandedView).setDeleteIntent(deletePendingIntent)
					.setChannelId("updateTreno");
		} else {
			builder = new Notification.Builder(Serviceupdatetreno.this).setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setContent(expandedView).setDeleteIntent(deletePendingIntent);
		}
		;
		return builder.build();
	}

	/**
	 * Shows the old and new delay and platform of the tracked train and alerts by sound and
	 * vibration when either differs, comparing case-insensitively.
	 */
	private void notifyChanges(String oldDelay, String newDelay, String oldPlatform, String newPlatform) {
		Intent stopIntent = new Intent("stop");
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_updateservice);
		// Set when at least one field differs; only then do the sound and vibration run.
		Boolean suonare = false;
		expandedView.setTextViewText(R.id.testo_treno_notifyservice, "Treno " + this.currentTrain.getTrainNumber());
		expandedView.setTextViewText(R.id.testo_diff, "");
		expandedView.setTextViewText(R.id.testo_diff2, "");
		// Both lines start empty and visible, so a changed field shows its text and an unchanged
		// one leaves a blank line, e.g. delay "5" to "10" with the same platform shows only the
		// delay line.
		expandedView.setViewVisibility(R.id.testo_diff2, View.VISIBLE);
		if (!oldDelay.equalsIgnoreCase(newDelay)) {
			expandedView.setTextViewText(R.id.testo_diff, "Ritardo: " + "Da " + oldDelay + " a " + newDelay);
			suonare = true;
		}
		if (!oldPlatform.equalsIgnoreCase(newPlatform)) {
			expandedView.setTextViewText(R.id.testo_diff2, "Binario: " + "Da " + oldPlatform + " a " + newPlatform);
			suonare = true;
		}
		expandedView.setOnClickPendingIntent(R.id.button, stopPendingIntent);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(Serviceupdatetreno.this, "updateTreno").setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(expandedView).setDeleteIntent(deletePendingIntent)
					.setChannelId("updateTreno");
		} else {
			builder = new Notification.Builder(Serviceupdatetreno.this).setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setContent(expandedView).setDeleteIntent(deletePendingIntent);
		}
		;

		// Same id as the foreground notification, so this replaces its content instead of adding a
		// second entry.
		notificationManager.notify(1337, builder.build());
		if (suonare == true) {
			// suona l'avviso
			final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alert);
			// The counter lets the completion listener restart the sound once, so the alert plays
			// twice in total before the player is released.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				int timesPlayed = 0;

				@Override
				public void onCompletion(MediaPlayer player) { // called after the
																// sound finish
					if (timesPlayed < 1) {
						timesPlayed++;
						mp.start();
					} else {
						mp.release();
					}
				}
			});
			mp.start(); // start sound
			boolean hasVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
			if (hasVibrator) {
				// The first value is the start delay, then durations alternate on and off: 400 on,
				// 100 off, 400 on, 100 off, 800 on, 300 off, then the same three pulses again,
				// 3900 ms in total.
				long[] pattern = { 0, 400, 100, 400, 100, 800, 300, 400, 100, 400, 100, 800 };
				Vibrator vibrator;
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// A repeat index of -1 plays the pattern once.
				vibrator.vibrate(pattern, -1);
			}
		}
		;
	}

	/**
	 * 0 means no polling window is open; set by the first start and reset to 0 whenever polling
	 * stops, so a later start opens a new window.
	 */
	private long startMillis = 0; // indica quando sono partiti gli aggiornamenti
	/**
	 * The latest start id; stopSelf with it stops the service only if no newer start command
	 * arrived since.
	 */
	private static int startId; // indica l'id di partenza

	/**
	 * Never scheduled directly; each start schedules a fresh wrapper TimerTask that calls run() on
	 * this one, since a Timer rejects a task already scheduled.
	 */
	private TimerTask updateTask = new TimerTask() {
		// The result depends only on whether the device's default time zone is in daylight time at
		// the current instant.
		private boolean isStandardTime(int month, int day) {
			// verifica se il fuso orario del dispositivo è nell'ora solare
			return !TimeZone.getDefault().inDaylightTime(new Date());
		}

		// Returns an ArrayList on success, or a String on failure ("interneterror" for network,
		// HTTP or JSON errors, "null" for an unknown mode), which run() checks by type.
		private Object fetchTrains() {
			final ArrayList<TrainInfo> lista_treni_json = new ArrayList<TrainInfo>();
			try {
				// verifico che la rete sia disponibile
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// A missing or disconnected network is turned into a JSONException so it ends in
				// the same "interneterror" return as other failures.
				if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
					Log.d("ERROR", "internet non accessibile");
					throw new JSONException("errorinternet");
				}
				Calendar calendar = Calendar.getInstance();
				// Takes the first three letters of the US English names, e.g. "Monday" becomes
				// "Mon" and "March" becomes "Mar", so the address always uses English
				// abbreviations whatever the device locale.
				String data_giorno_string = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US).substring(0, 3);
				String data_mese_string = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US).substring(0, 3);
				int mese = calendar.get(Calendar.MONTH);
				String data_numero_string = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
				int data_numero = calendar.get(Calendar.DAY_OF_MONTH);
				String data_anno_string = String.valueOf(calendar.get(Calendar.YEAR));
				// Formats local time in the default time zone; the offset appended to the address
				// is chosen by isStandardTime rather than taken from this formatter.
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				String data_ora_string = df.format(calendar.getTime());
				String address;
				// Departure and arrival addresses differ only in the path segment; each embeds the
				// station code, the current date and time, and an offset of +0100 in standard time
				// or +0200 in daylight time.
				if (arrivalMode == 0) // partenza
				{
					if (isStandardTime(mese, data_numero)) // ora solare
					{
						// Spaces in the date text are written as %20, e.g. day, month, day number,
						// year and time joined as "Mon+%20Mar%20...".
						address = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/partenze/" + stationCode + "/"
								+ data_giorno_string + "+%20" + data_mese_string + "%20" +

								data_numero_string + "%20" + data_anno_string + "%20" + data_ora_string
								+ "%20GMT+0100%20(ora%20legale%20Europa%20occidentale)";
					} else {
						address = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/partenze/" + stationCode + "/"
								+ data_giorno_string + "+%20" + data_mese_string + "%20" +

								data_numero_string + "%20" + data_anno_string + "%20" + data_ora_string
								+ "%20GMT+0200%20(ora%20legale%20Europa%20occidentale)";
					}
				} else // arrivo
				{

					if (arrivalMode == 1) {
						if (isStandardTime(mese, data_numero)) // ora solare
						{
							address = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/arrivi/" + stationCode + "/"
									+ data_giorno_string + "+%20" + data_mese_string + "%20" +

									data_numero_string + "%20" + data_anno_string + "%20" + data_ora_string
									+ "%20GMT+0100%20(ora%20legale%20Europa%20occidentale)";
						} else {
							address = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/arrivi/" + stationCode + "/"
									+ data_giorno_string + "+%20" + data_mese_string + "%20" +

									data_numero_string + "%20" + data_anno_string + "%20" + data_ora_string
									+ "%20GMT+0200%20(ora%20legale%20Europa%20occidentale)";
						}
					} else {
						// Mode 2 needs no date; only the station code is sent.
						address = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/elencoStazioniCitta/" + stationCode;
					}
				}

				URL url = new URL(address);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				// Connect and read each give up after 15 seconds, raising an IOException that
				// becomes "interneterror".
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.connect();
				int status = connection.getResponseCode();
				// Any status other than 200 is a failure without reading the body.
				if (status != HttpURLConnection.HTTP_OK) {
					connection.disconnect();
					return "interneterror";
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				String response = "";
				// Lines are joined without separators, so the JSON text loses its line breaks,
				// which does not change its meaning.
				while ((line = reader.readLine()) != null) // raccolgo tutte le righe
				{
					response = response + line;
				}
				reader.close();
				// decodo evitando problemi di null
				response = response.replaceAll(",,,", ",null,null,");
				response = response.replaceAll(",,", ",null,");
				JSONArray jarray = new JSONArray(response);
				int count = jarray.length();
				// Each element becomes a TrainInfo; a failing element is logged and skipped, so
				// the list may hold fewer entries than the array.
				if (arrivalMode == 0) {
					for (int i = 0; i < count; i++) {// analizzo tutti i treni
						try {
							JSONObject trainObject = jarray.getJSONObject(i);

							// Replaces the substring "null" anywhere in the text with "N/A", which
							// is also how a JSON null read by getString ends up.
							String numeroTreno = trainObject.getString("numeroTreno").replace("null", "N/A");
							String categoria = trainObject.getString("categoria").replace("null", "N/A");
							String compNumeroTreno = trainObject.getString("compNumeroTreno").replace("null", "N/A");
							String destinazione = trainObject.getString("destinazione").replace("null", "N/A");
							String compOrarioPartenza = trainObject.getString("compOrarioPartenza").replace("null", "N/A");
							// Spaces are removed from platform strings so that later comparisons
							// of the actual platform do not differ by spacing alone.
							String binarioProgrammatoPartenza = trainObject.getString("binarioProgrammatoPartenzaDescrizione").replace("null", "N/A")
									.replace(" ", "");
							String binarioEffettivoPartenza = trainObject.getString("binarioEffettivoPartenzaDescrizione").replace("null", "N/A")
									.replace(" ", "");
							String ritardo = trainObject.getString("ritardo").replace("null", "N/A");
							String nonPartito = trainObject.getString("nonPartito");
							boolean partito;
							String codStazOrigine = trainObject.getString("codOrigine");

							TrainInfo train = new TrainInfo();
							train.setTrainNumber(numeroTreno.trim());
							train.setCategory(categoria.trim());
							train.setFullTrainNumber(compNumeroTreno.trim());
							train.setEndStation(destinazione.trim());
							train.setScheduledTime(compOrarioPartenza.trim());
							train.setScheduledPlatform(binarioProgrammatoPartenza.trim().replaceAll("\\s+", ""));
							train.setActualPlatform(binarioEffettivoPartenza.trim().replaceAll("\\s+", ""));
							train.setDelay(ritardo.trim());
							train.setOriginCode(codStazOrigine);
							// Boolean.parseBoolean does not throw; it yields true only for "true"
							// in any case and false for anything else, including null.
							try {
								// analizzo la stringa per estrarre un booleano. Viene
								// considerat falso se non è parsabile
								partito = Boolean.parseBoolean(nonPartito);
								train.setNotDeparted(partito);
							} catch (Exception e) {
								partito = false;
								train.setNotDeparted(partito);
							}
							lista_treni_json.add(train);
						} catch (Exception e) {
							Log.d("error parser treno", e.getMessage());
						}
					}
				} else {
					if (arrivalMode == 1) {
						for (int i = 0; i < count; i++) {// analizzo tutti i treni
							try {
								JSONObject trainObject = jarray.getJSONObject(i);

								String numeroTreno = trainObject.getString("numeroTreno").replace("null", "N/A");
								String categoria = trainObject.getString("categoria").replace("null", "N/A");
								String compNumeroTreno = trainObject.getString("compNumeroTreno").replace("null", "N/A");
								// For arrivals the origin station is stored in the end-station
								// field, so display code reads one field in both modes.
								String origine = trainObject.getString("origine").replace("null", "N/A");
								String compOrarioArrivo = trainObject.getString("compOrarioArrivo").replace("null", "N/A");
								String binarioProgrammatoArrivo = trainObject.getString("binarioProgrammatoArrivoDescrizione").replace("null", "N/A")
										.replaceAll("\\s+", "");
								String binarioEffettivoArrivo = trainObject.getString("binarioEffettivoArrivoDescrizione").replace("null", "N/A")
										.replaceAll("\\s+", "");
								String ritardo = trainObject.getString("ritardo").replace("null", "N/A");
								String codStazOrigine = trainObject.getString("codOrigine");

								TrainInfo train = new TrainInfo();
								train.setTrainNumber(numeroTreno.trim());
								train.setCategory(categoria.trim());
								train.setFullTrainNumber(compNumeroTreno.trim());
								train.setEndStation(origine.trim());
								train.setScheduledTime(compOrarioArrivo.trim());
								train.setScheduledPlatform(binarioProgrammatoArrivo.trim());
								train.setActualPlatform(binarioEffettivoArrivo.trim());
								train.setDelay(ritardo.trim());
								train.setOriginCode(codStazOrigine);
								lista_treni_json.add(train);
							} catch (Exception e) {
								Log.d("error parser treno", e.getMessage());
							}
						}
					} else if (arrivalMode == 2) {
						// Station entries get 0.0 coordinates; an element missing "nomeLungo" or
						// "id" is dropped without logging.
						ArrayList<Station> lista_stazioni = new ArrayList<Station>();
						for (int i = 0; i < count; i++) {// analizzo tutte le stazioni
							try {
								JSONObject stationObject = jarray.getJSONObject(i);
								String nomeStazione = stationObject.getString("nomeLungo");
								String cod = stationObject.getString("id");
								Station s = new Station(nomeStazione, cod, 0.0, 0.0);
								lista_stazioni.add(s);
							} catch (Exception e) {
							}
						}
						// This list is also an ArrayList, so run() marks it as success like a
						// train list.
						return lista_stazioni;
					} else {
						return "null";
					}
				}
				return lista_treni_json;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return "interneterror";
			} catch (IOException e) {
				e.printStackTrace();
				return "interneterror";
			} catch (JSONException e) {
				e.printStackTrace();
				return "interneterror";
			}
		}

		@Override
		public void run() {
			Log.d("task", "avviato task aggiornamneto " + System.nanoTime());
			// nanoTime is monotonic, so ResultHandler can order results by it even if the wall
			// clock changes.
			long startTime = System.nanoTime();

			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			// Keys read by ResultHandler: "startTime", "esito" for success, "finish" for the
			// deadline and "result" for the train list.
			bundle.putLong("startTime", startTime);

			// controllo se ho raggiunto il timing di fine attività. -1 fa si di
			// non rispettare il timeout
			if (stopAfterMinutes != -1 && (System.currentTimeMillis() - startMillis) > stopAfterMinutes * 60 * 1000) {
				// fermo timer per nuvoi task
				timer.cancel();
				// Reached once the deadline passed: with stopAfterMinutes 30 the limit is
				// 30*60*1000 = 1,800,000 ms after startMillis. The product is an int, so it stays
				// in range for values below 35,791 minutes.
				wakeLock.release();
				startMillis = 0;
				// fornisco stato fallimento al risultato
				bundle.putBoolean("esito", false);
				// "finish" tells ResultHandler to show the timeout notice instead of counting a
				// network error.
				bundle.putBoolean("finish", true);
				message.setData(bundle);
				handler.sendMessage(message);// //
				// No fetch is made once the timer has been canceled.
				return;
			}

			Object risultato;

			// Blocks this Timer thread for up to the connect and read timeouts; with a fixed rate,
			// runs delayed this way are made up in quick succession.
			risultato = fetchTrains();

			// Any String from fetchTrains is a failure, whatever its text.
			if (risultato instanceof String) {
				// fornisco stato fallimento al risultato
				bundle.putBoolean("esito", false);
			} else {
				if (risultato instanceof ArrayList<?>) {
					bundle.putBoolean("esito", true);

					ArrayList<TrainInfo> trains;
					trains = (ArrayList<TrainInfo>) risultato;
					// On success the list travels in the bundle, so TrainInfo must be Parcelable.
					bundle.putParcelableArrayList("result", trains);
				} else {
					// fornisco stato fallimento al risultato
					bundle.putBoolean("esito", false);
				}
			}

			// inserisco il risultato nel messaggio
			message.setData(bundle);
			// e passo il payload per essere gestito dall'handler
			handler.sendMessage(message);
		}
	};
	/**
	 * Obtained in onCreate and read by fetchTrains on the Timer thread to check connectivity
	 * before each request.
	 */
	private ConnectivityManager connectivityManager;
	/**
	 * Started in onCreate and quit in onDestroy; its looper drives ResultHandler.
	 */
	private HandlerThread handlerThread;

	/**
	 * Called when the tracked train no longer appears on the board; it alerts by sound only and
	 * ends polling, since there is nothing left to follow.
	 */
	public void notifyTrainRemoved() {

		Intent stopIntent = new Intent("stop");
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_updateservice);
		expandedView.setTextViewText(R.id.testo_treno_notifyservice, "Treno " + this.currentTrain.getTrainNumber());
		expandedView.setTextViewText(R.id.testo_diff, "");
		expandedView.setTextViewText(R.id.testo_diff2, "");
		// Same play-twice-then-release listener as in notifyChanges.
		final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alert);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			int timesPlayed = 0;

			@Override
			public void onCompletion(MediaPlayer player) { // called after the
															// sound finish
				if (timesPlayed < 1) {
					timesPlayed++;
					mp.start();
				} else {
					mp.release();
				}
			}
		});
		expandedView.setTextViewText(R.id.testo_diff, "Treno RIMOSSO dal tabellone!");

		expandedView.setOnClickPendingIntent(R.id.button, stopPendingIntent);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(Serviceupdatetreno.this, "updateTreno").setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(expandedView).setDeleteIntent(deletePendingIntent)
					.setChannelId("updateTreno");
		} else {
			builder = new Notification.Builder(Serviceupdatetreno.this).setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setContent(expandedView).setDeleteIntent(deletePendingIntent);
		}
		;
		// Replaces the content of the foreground notification, id 1337.
		notificationManager.notify(1337, builder.build());
		mp.start();
		// Stops further ticks; the service itself keeps running until a "stop" broadcast or kill
		// action.
		this.timer.cancel();
		wakeLock.release();
		// Resets the polling window so a later start measures its deadline from then.
		startMillis = 0;
	};

	/**
	 * Called after run() has already canceled the timer and released the wake lock, so it only
	 * shows the notice, sounds and vibrates.
	 */
	public void notifyTimeout() {
		Intent stopIntent = new Intent("stop");
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_updateservice);
		expandedView.setTextViewText(R.id.testo_treno_notifyservice, "Treno " + this.currentTrain.getTrainNumber());
		expandedView.setTextViewText(R.id.testo_diff, "");
		expandedView.setTextViewText(R.id.testo_diff2, "");
		final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alert);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			int timesPlayed = 0;

			@Override
			public void onCompletion(MediaPlayer player) { // called after the
															// sound finish
				if (timesPlayed < 1) {
					timesPlayed++;
					mp.start();
				} else {
					mp.release();
				}
			}
		});
		expandedView.setTextViewText(R.id.testo_diff, "Raggiunto tempo limite per aggiornamenti!!");

		expandedView.setOnClickPendingIntent(R.id.button, stopPendingIntent);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(Serviceupdatetreno.this, "updateTreno").setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(expandedView).setDeleteIntent(deletePendingIntent)
					.setChannelId("updateTreno");
		} else {
			builder = new Notification.Builder(Serviceupdatetreno.this).setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setContent(expandedView).setDeleteIntent(deletePendingIntent);
		}
		;
		// Shown under id 1337, replacing the current foreground notification.
		notificationManager.notify(1337, builder.build());
		mp.start();
		boolean hasVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
		if (hasVibrator) {
			long[] pattern = { 0, 400, 100, 400, 100, 800, 300, 400, 100, 400, 100, 800 };
			Vibrator vibrator;
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(pattern, -1);
		}
	};

	/**
	 * Static, so it holds no hidden reference to the service; it reaches the service through
	 * Serviceupdatetreno.instance.
	 */
	private static class ResultHandler extends Handler {
		/**
		 * Counts failed fetches in a row; any success resets it.
		 */
		int consecutiveErrors = 0;

		public ResultHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message message) {
			// peekData returns the bundle attached by run(); run() always attaches one before
			// sending.
			Bundle bundle = message.peekData();
			boolean esito = bundle.getBoolean("esito");
			boolean finished = bundle.getBoolean("finish", false);
			// Null on failure; it is read only when "esito" is true.
			ArrayList<TrainInfo> result = bundle.getParcelableArrayList("result");
			if (esito == true) {
				// Stampo in Log il risultato
				Log.d("MSG Ricevuto thread", Long.toString(bundle.getLong("startTime")) + " esito: " + esito + " cont treni: " + result.size());
				Log.d("cerco treno ",
						Serviceupdatetreno.currentTrain.getTrainNumber() + " " + Serviceupdatetreno.currentTrain.getDelay() + " "
								+ Serviceupdatetreno.currentTrain.getActualPlatform());
			}
			// sincronizzo l'accesso ai dati condivisi
			synchronized (lock) {
				// A failure either ends with the timeout notice when "finish" is set, or counts
				// toward the network-error alert.
				if (esito == false) {
					if (finished) {
						// notifico il raggiungimento del tempo limite
						Serviceupdatetreno.instance.notifyTimeout();
						return;
					}
					Log.d("Errore rilevato", "no connection ");
					consecutiveErrors++;
					// With three failures in a row the user is alerted and the count restarts, so
					// a lasting outage alerts again every three failed ticks; polling continues.
					if (consecutiveErrors == 3) {
						consecutiveErrors = 0;
						Serviceupdatetreno.instance.notifyNetworkError();
					}
					return;
				}

				// se ritornano dati aggiungo e setto last update a corrente
				consecutiveErrors = 0;
				// Drops any result whose fetch started no later than the last accepted one, so an
				// older reply never overwrites newer data.
				if (bundle.getLong("startTime") > lastUpdateTime && esito == true) {
					lastUpdateTime = bundle.getLong("startTime");
					boolean trovato = false;
					int rif = -1;

					// Takes the first entry with the same train number, compared
					// case-insensitively.
					for (int con = 0; con < result.size(); con++) {
						if (result.get(con).getTrainNumber().equalsIgnoreCase(Serviceupdatetreno.currentTrain.getTrainNumber()) == true
								&& trovato == false) {
							rif = con;
							trovato = true;
							break;
						}
					}

					// Only delay and actual platform are compared; changes to other fields raise
					// no alert.
					if (trovato) {
						Log.d("Differenze",
								"Ritardo P: " + Serviceupdatetreno.currentTrain.getDelay() + " D: " + result.get(rif).getDelay());
						Log.d("Differenze",
								"Binario P: " + Serviceupdatetreno.currentTrain.getActualPlatform() + " D: " + result.get(rif).getActualPlatform());
						if (!Serviceupdatetreno.currentTrain.getDelay().equalsIgnoreCase(result.get(rif).getDelay())
								|| !Serviceupdatetreno.currentTrain.getActualPlatform().equalsIgnoreCase(result.get(rif).getActualPlatform())) {
							// notifico
							Serviceupdatetreno.instance.notifyChanges(Serviceupdatetreno.currentTrain.getDelay(), result.get(rif).getDelay(),
									Serviceupdatetreno.currentTrain.getActualPlatform(), result.get(rif).getActualPlatform());
							// Replacing the tracked train with the fetched entry makes the new
							// values the baseline for the next tick.
							Serviceupdatetreno.currentTrain = result.get(rif);
							Log.d("Cambio treno rif!",
									"nuovi parametri: " + Serviceupdatetreno.currentTrain.getDelay() + " "
											+ Serviceupdatetreno.currentTrain.getActualPlatform());
						}
					} else {
						Log.d("Treno non trovato", Serviceupdatetreno.currentTrain.getTrainNumber() + " " + trovato);
						// A successful fetch without the train stops polling; a failed fetch never
						// gets here.
						Serviceupdatetreno.instance.notifyTrainRemoved();
					}
				}
			}
		}

	}

	/**
	 * Guards ResultHandler's read and replacement of currentTrain and lastUpdateTime.
	 */
	private static Object lock = new Object();

	/**
	 * Uso l'azione dell'intent per capire se devo partire o distruggere
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stored before any other step so the receiver's stopSelf uses the latest id.
		Serviceupdatetreno.startId = startId;
		Log.d("MSG", "Partito " + Serviceupdatetreno.startId + "  " + intent.getAction().toString());
		// usare stopserive
		if (intent != null && intent.getAction().equalsIgnoreCase("killservicenew")) {
			// The "killservicenew" action stops the service with the latest id without reading
			// extras.
			stopSelf(Serviceupdatetreno.startId);
			return START_NOT_STICKY;

		}

		// Any other action restarts polling with the settings in the extras, replacing those of an
		// earlier start.
		if (intent != null && intent.getAction().equalsIgnoreCase("killservicenew") == false) {
			Bundle extras;
			extras = intent.getExtras();
			this.intervalSeconds = extras.getInt("sec");
			this.secondaryIntervalSeconds = extras.getInt("secaltro");
			this.stopAfterMinutes = extras.getInt("minstop");
			this.stationCode = extras.getString("stationcode");
			this.arrivalMode = extras.getInt("parr_arr");
			// Written to the static field, so ResultHandler compares against this train from the
			// next result on.
			this.currentTrain = extras.getParcelable("treno");
		}

		Intent stopIntent = new Intent("stop");
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_updateservice);
		// The initial notification shows only the train number and a waiting message until a
		// change arrives.
		expandedView.setTextViewText(R.id.testo_treno_notifyservice, this.currentTrain.getTrainNumber());
		// compongo notifica iniziale
		expandedView.setTextViewText(R.id.testo_diff, "In attesa di aggiornamenti");
		expandedView.setViewVisibility(R.id.testo_diff2, View.GONE);
		expandedView.setOnClickPendingIntent(R.id.button, stopPendingIntent);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(Serviceupdatetreno.this, "updateTreno").setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(expandedView).setDeleteIntent(deletePendingIntent)
					.setChannelId("updateTreno");
		} else {
			builder = new Notification.Builder(Serviceupdatetreno.this).setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setContent(expandedView).setDeleteIntent(deletePendingIntent);
		}
		;

		// Example: secaltro -1 and sec 60 give a 60 s period; secaltro 30 gives 30 s whatever sec
		// is.
		int dynamicTimeout = secondaryIntervalSeconds;
		if (dynamicTimeout == -1) {
			dynamicTimeout = intervalSeconds;
		}
		// avvio o riavvio il timer
		try {
			// Cancels any earlier schedule so only one polling loop runs, then creates a Timer
			// because a canceled Timer cannot schedule again.
			timer.cancel();
			timer = new Timer("aggiornatreno");
			// Taken again here because an earlier deadline or train removal may have released it.
			wakeLock.acquire();
			// startMillis is set by the first start after polling stopped, so the stop deadline
			// counts from it, not from later restarts while polling.
			if (startMillis == 0) {
				startMillis = System.currentTimeMillis();
			}
			// A Timer rejects a task that was already scheduled, so each start schedules a new task
			// that runs updateTask. A period of zero or less throws and ends in the catch below,
			// and startForeground below is skipped.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					updateTask.run();
				}
			}, 0, dynamicTimeout * 1000);

			// Posts the notification for the new train under id 1337, replacing the placeholder
			// from onCreate.
			startForeground(1337, builder.build());

		} catch (Exception e) {

			// Shown when scheduling throws; the notification from the earlier start stays as it
			// was.
			Toast.makeText(getApplicationContext(), "Aggiornamenti già attivi su un altro treno",
					Toast.LENGTH_LONG).show();
		}

		// The system does not restart the service after killing it, since the extras needed to
		// resume would be gone.
		return START_NOT_STICKY;
	}

	// non usato
	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {

		// This releases the wake lock if polling still holds it.
		wakeLock.release();
		// Stops further ticks; a tick already running still posts its message, which the quit
		// handler thread below will not handle.
		timer.cancel();
		// Ends the result thread's looper; pending messages are dropped.
		handlerThread.quit();
		// Removes the ongoing notification together with the foreground state.
		stopForeground(true);
		if (receiver != null)
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// caught here so destruction finishes.
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				Log.d("eccezione gestita", "receiver non registrato");
			}
		;

		Log.d("MSG", "destroy service");
		super.onDestroy();
	}

	/**
	 * Receives the "stop" broadcast and asks the service to stop with the latest start id.
	 */
	private class StopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Receiver ", "ricevuto stop!");
			// Goes through the static instance; stopSelf with the latest id stops the service and
			// leads to onDestroy.
			Serviceupdatetreno.instance.stopSelf(startId);
		}
	}

	/**
	 * Called after three failed fetches in a row; it alerts with sound and vibration but leaves
	 * the timer running so polling can recover.
	 */
	public void notifyNetworkError() {
		Intent stopIntent = new Intent("stop");
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_updateservice);
		expandedView.setTextViewText(R.id.testo_treno_notifyservice, "Treno " + this.currentTrain.getTrainNumber());
		expandedView.setTextViewText(R.id.testo_diff, "");
		expandedView.setTextViewText(R.id.testo_diff2, "");
		final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alert);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			int timesPlayed = 0;

			@Override
			public void onCompletion(MediaPlayer player) { // called after the
															// sound finish
				if (timesPlayed < 1) {
					timesPlayed++;
					mp.start();
				} else {
					mp.release();
				}
			}
		});
		expandedView.setTextViewText(R.id.testo_diff, "Problemi di rete, verifica connessione!");

		expandedView.setOnClickPendingIntent(R.id.button, stopPendingIntent);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(Serviceupdatetreno.this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(Serviceupdatetreno.this, "updateTreno").setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(expandedView).setDeleteIntent(deletePendingIntent)
					.setChannelId("updateTreno");
		} else {
			builder = new Notification.Builder(Serviceupdatetreno.this).setAutoCancel(false).setOngoing(true)
					.setSmallIcon(R.mipmap.ic_launcher).setContent(expandedView).setDeleteIntent(deletePendingIntent);
		}
		;
		// Replaces the content of notification 1337, the same one used by the foreground state.
		notificationManager.notify(1337, builder.build());
		mp.start();
		boolean hasVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
		if (hasVibrator) {
			long[] pattern = { 0, 400, 100, 400, 100, 800, 300, 400, 100, 400, 100, 800 };
			Vibrator vibrator;
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(pattern, -1);
		}
	}
};
