/*
 * Loads a train's stops from viaggiatreno's tratteCanvas service for one station code and train
 * number, and turns each array element into a StopInfo. loadStops patches empty JSON slots, then
 * reads each element's "fermata" object and its first, last and current-station flags. It
 * normalizes the platform and time texts, and tries the arrival platforms when both departure
 * platforms are unknown. doInBackground returns that result, and onPostExecute routes it to the
 * listener on the UI thread.
 */
package com.selrolio.pannelloorariotreni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the stop list of a train from viaggiatreno. onSuccess gets an ArrayList of StopInfo.
 * onError gets null for a non-200 answer, or "error_network_parser" when anything throws.
 */
public class TrainStopsTask extends AsyncTask<Void, Void, Object> {

    /**
     * One callback fires per run when a listener was given; onSuccess receives the list typed as
     * Object.
     */
    public interface TrainStopsListener {
        void onSuccess(Object result);

        void onError(Object result);
    }

    private Context context;
    private String trainNumber;
    private String stationCode;
    private TrainStopsListener listener;

    public TrainStopsTask(Context context, String trainNumber, String stationCode,
                          TrainStopsListener listener) {
        this.context = context;
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
        this.listener = listener;
    }

    /**
     * Parses the text as epoch milliseconds and prints HH:mm in the device's default time zone.
     * "N/A", an empty string or any other non-number returns "N/A".
     */
    private String formatTime(String ts) {
        try {
            Long longTime = Long.valueOf(ts);
            SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm", Locale.ITALY);
            return myFmt.format(new Date(longTime));
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * The list is returned only when the whole array parses; one failing element discards
     * everything read so far.
     */
    private Object loadStops() {
        ArrayList<StopInfo> list = new ArrayList<StopInfo>();
        Object result = null;
        StopInfo stop;
        JSONObject fermata;
        JSONArray stops;
        String inputLine;
        try {
            URL url;
            HttpURLConnection con = null;
            StringBuilder fullCall = new StringBuilder("");
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                boolean isDataEnabled = activeNetwork != null
                        && activeNetwork.isConnectedOrConnecting();
                if (!isDataEnabled) {
                    Log.d("ERROR", "internet non accessibile");
                    throw new JSONException("errorinternet");
                }
                // The current time in milliseconds ends the URL path, after the station code and
                // train number.
                long now = System.currentTimeMillis();
                String urlString = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/tratteCanvas/"
                        + stationCode + "/" + trainNumber + "/" + now;
                url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.connect();
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((inputLine = in.readLine()) != null) {
                        fullCall.append(inputLine);
                    }
                    in.close();
                    String parsed = fullCall.toString();
                    // The same empty-slot patch as in TrainStatusTask: the three-comma pass runs
                    // first, so ",,," becomes ",null,null," and not ",null,,".
                    parsed = parsed.replaceAll(",,,", ",null,null,");
                    parsed = parsed.replaceAll(",,", ",null,");
                    stops = new JSONArray(parsed);
                    int count = stops.length();
                    for (int i = 0; i < count; i++) {
                        // Each element needs a "fermata" object and the booleans "first", "last"
                        // and "stazioneCorrente". A missing one throws JSONException, and the run
                        // ends as "error_network_parser".
                        fermata = stops.getJSONObject(i).getJSONObject("fermata");
                        stop = new StopInfo();
                        stop.setNotes(fermata.getString("id"));
                        stop.setTrainNumber(fermata.getString("stazione"));
                        stop.setSuppressed(stops.getJSONObject(i).getBoolean("last"));
                        stop.setPinned(stops.getJSONObject(i).getBoolean("first"));
                        // Platform texts turn JSON null into "N/A", then lose all whitespace, so
                        // "12 A" becomes "12A".
                        String programmato = fermata.getString("binarioProgrammatoPartenzaDescrizione")
                                .replace("null", "N/A").trim().replaceAll("\\s+", "");
                        String effettivo = fermata.getString("binarioEffettivoPartenzaDescrizione")
                                .replace("null", "N/A").trim().replaceAll("\\s+", "");
                        // A null time becomes "N/A", which formatTime then returns unchanged as
                        // "N/A".
                        String programmataTime = fermata.getString("programmata").replace("null", "N/A")
                                .trim().replaceAll("\\s+", "");
                        String effettivaTime = fermata.getString("effettiva").replace("null", "N/A")
                                .trim().replaceAll("\\s+", "");
                        // StopInfo fields are reused. DestinationStation holds the scheduled
                        // departure platform and ViaStation the actual one. DepartureTime holds
                        // the scheduled time and Delay the actual time. Notes gets "id" and
                        // TrainNumber gets "stazione".
                        stop.setDestinationStation(programmato);
                        stop.setViaStation(effettivo);
                        stop.setDepartureTime(formatTime(programmataTime));
                        stop.setDelay(formatTime(effettivaTime));
                        stop.setHighlighted(stops.getJSONObject(i).getBoolean("stazioneCorrente"));
                        // Fix se vuoti
                        if (stop.getDestinationStation().equalsIgnoreCase("N/A")
                                && stop.getViaStation().equalsIgnoreCase("N/A")) {
                            // Arrival keys are read only when both departure platforms are "N/A",
                            // so a missing arrival key matters only then.
                            String programmatoA = fermata.getString("binarioProgrammatoArrivoDescrizione")
                                    .replace("null", "N/A").trim().replaceAll("\\s+", "");
                            String effettivoA = fermata.getString("binarioEffettivoArrivoDescrizione")
                                    .replace("null", "N/A").trim().replaceAll("\\s+", "");
                            // The arrival pair replaces the departure pair only if at least one of
                            // them is known. A scheduled "3" with no actual shows "3" and "N/A";
                            // if both are unknown, the stop keeps "N/A" and "N/A".
                            if (!programmatoA.equalsIgnoreCase("N/A")
                                    || !effettivoA.equalsIgnoreCase("N/A")) {
                                stop.setDestinationStation(programmatoA);
                                stop.setViaStation(effettivoA);
                            }

                        }
                        list.add(stop);
                    }
                    // An empty array gives an empty list, which still goes to onSuccess.
                    result = list;
                } else {
                    result = null;
                }
            } catch (Exception e2) {
                System.out.println("error; " + e2.getMessage());
                result = "error_network_parser";
            } finally {
                // The finally releases the connection on every path once it has been opened.
                if (con != null) {
                    con.disconnect();
                }
            }
        } catch (Exception e) {
        }
        return (result);
    }

    @Override
    protected Object doInBackground(Void... arg0) {
        return loadStops();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (listener != null) {
            // Null and String results go to onError; anything else, here the list, goes to
            // onSuccess.
            if (result == null || result instanceof String) {
                listener.onError(result);
            } else {
                listener.onSuccess(result);
            }
        }
    }
}
