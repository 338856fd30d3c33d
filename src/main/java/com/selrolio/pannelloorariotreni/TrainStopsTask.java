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
     * ts must be epoch milliseconds as text; "N/A" or any other non-number gives "N/A". The output
     * is HH:mm in the device time zone.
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

    private Object loadStops() {
        ArrayList<StopInfo> list = new ArrayList<StopInfo>();
        Object result = null;
        StopInfo t;
        JSONObject obj;
        JSONArray arr;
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
                // The current time in milliseconds is the last path segment of the request.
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
                    // Empty array slots are not valid JSON. Triples go first because one pass of
                    // ",," over ",,," leaves a gap. "[1,,,2]" becomes "[1,null,null,2]", while
                    // ",," alone would give "[1,null,,2]".
                    parsed = parsed.replaceAll(",,,", ",null,null,");
                    parsed = parsed.replaceAll(",,", ",null,");
                    arr = new JSONArray(parsed);
                    int count = arr.length();
                    for (int i = 0; i < count; i++) {
                        // Each element wraps a "fermata" object, while first, last and
                        // stazioneCorrente sit on the element itself. Any missing key throws, and
                        // the whole list is lost to "error_network_parser".
                        obj = arr.getJSONObject(i).getJSONObject("fermata");
                        t = new StopInfo();
                        t.setNotes(obj.getString("id"));
                        t.setTrainNumber(obj.getString("stazione"));
                        t.setSuppressed(arr.getJSONObject(i).getBoolean("last"));
                        t.setPinned(arr.getJSONObject(i).getBoolean("first"));
                        // The text "null" becomes "N/A" and all whitespace is removed, so " 1 2 "
                        // ends as "12".
                        String programmato = obj.getString("binarioProgrammatoPartenzaDescrizione")
                                .replace("null", "N/A").trim().replaceAll("\\s+", "");
                        String effettivo = obj.getString("binarioEffettivoPartenzaDescrizione")
                                .replace("null", "N/A").trim().replaceAll("\\s+", "");
                        String programmataTime = obj.getString("programmata").replace("null", "N/A")
                                .trim().replaceAll("\\s+", "");
                        String effettivaTime = obj.getString("effettiva").replace("null", "N/A")
                                .trim().replaceAll("\\s+", "");
                        // StopInfo fields are reused. DestinationStation holds the scheduled
                        // departure platform and ViaStation the actual one. DepartureTime holds
                        // the scheduled time and Delay the actual time. Notes gets "id" and
                        // TrainNumber gets "stazione".
                        t.setDestinationStation(programmato);
                        t.setViaStation(effettivo);
                        t.setDepartureTime(formatTime(programmataTime));
                        t.setDelay(formatTime(effettivaTime));
                        t.setHighlighted(arr.getJSONObject(i).getBoolean("stazioneCorrente"));
                        // Fix se vuoti
                        if (t.getDestinationStation().equalsIgnoreCase("N/A")
                                && t.getViaStation().equalsIgnoreCase("N/A")) {
                            String programmatoA = obj.getString("binarioProgrammatoArrivoDescrizione")
                                    .replace("null", "N/A").trim().replaceAll("\\s+", "");
                            String effettivoA = obj.getString("binarioEffettivoArrivoDescrizione")
                                    .replace("null", "N/A").trim().replaceAll("\\s+", "");
                            if (!programmatoA.equalsIgnoreCase("N/A")
                                    || !effettivoA.equalsIgnoreCase("N/A")) {
                                t.setDestinationStation(programmatoA);
                                t.setViaStation(effettivoA);
                            }

                        }
                        list.add(t);
                    }
                    result = list;
                } else {
                    result = null;
                }
            } catch (Exception e2) {
                System.out.println("error; " + e2.getMessage());
                result = "error_network_parser";
            } finally {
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
            // null means a non-200 answer; a String means an exception was caught.
            if (result == null || result instanceof String) {
                listener.onError(result);
            } else {
                listener.onSuccess(result);
            }
        }
    }
}
