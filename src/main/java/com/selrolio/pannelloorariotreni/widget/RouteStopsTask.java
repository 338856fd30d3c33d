/*
 * Fetches a JSON array of stops for one train from the tratteCanvas endpoint, keyed by an origin
 * station code and the train number, and maps each element to a StopInfo. Before parsing, empty
 * slots between commas are filled with null. Times arrive as millisecond values, and formatTime
 * turns them into "HH:mm" text. onPostExecute passes a non-null, non-String result to
 * onDataReceived, and null or an error String to onLoadFailure.
 */
package com.selrolio.pannelloorariotreni.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.selrolio.pannelloorariotreni.StopInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the stop list for one train from the tratteCanvas endpoint. It returns an
 * ArrayList<StopInfo> on success, null on a non-200 status, and the string
 * "error_network_parser" on any exception, including no connectivity.
 */
public class RouteStopsTask extends AsyncTask<Void, Void, Object> {

    /**
     * onPostExecute checks this for null, but doInBackground uses it unchecked. A null here
     * therefore ends as "error_network_parser", and the callbacks are then skipped.
     */
    private UpdateWidgetService widgetService;
    private String trainNumber;
    private String originCode;

    /**
     * The context must be an UpdateWidgetService; any other Context makes this cast throw at
     * construction.
     */
    public RouteStopsTask(Context context, String trainNumber, String originCode) {
        widgetService = (UpdateWidgetService) context;
        this.trainNumber = trainNumber;
        this.originCode = originCode;
    }

    /**
     * Parses epoch-millisecond text and formats it as hours and minutes in the device's default
     * time zone. Non-numeric input, such as the "N/A" made from a JSON null, returns "N/A".
     */
    private String formatTime(String millisText) {
        try {
            Long millis = Long.valueOf(millisText);
            DateFormat df = new SimpleDateFormat("HH:mm", Locale.ITALY);

            return df.format(new Date(millis));
        } catch (Exception e) {
            return "N/A";
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            ArrayList<StopInfo> result;

            StringBuilder json = new StringBuilder("");
            try {
                ConnectivityManager connMgr = (ConnectivityManager) (widgetService.getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (!isConnected) {
                    Log.d("ERROR", "internet non accessibile");
                    throw new JSONException("errorinternet");
                }

                URL url = new URL("http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/tratteCanvas/" + originCode + "/" + trainNumber);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Connecting and reading each wait up to 15 seconds; a timeout ends as
                // "error_network_parser".
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader jsonReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = jsonReader.readLine()) != null) {
                        json.append(line);
                    }
                    jsonReader.close();
                    urlConnection.disconnect();

                    // empty fields are filled with null so the array can be parsed
                    String jsonFixed = json.toString().replaceAll(",,,", ",null,null,");
                    jsonFixed = jsonFixed.replaceAll(",,", ",null,");

                    JSONArray dataJsonArr = new JSONArray(jsonFixed);
                    result = new ArrayList<>();

                    // Every element must carry a "fermata" object and the booleans "last", "first"
                    // and "stazioneCorrente"; one missing key fails the whole list with
                    // "error_network_parser".
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        JSONObject locObj = dataJsonArr.getJSONObject(i);
                        StopInfo stop;
                        stop = new StopInfo();
                        JSONObject stopObj = locObj.getJSONObject("fermata");
                        // The StopInfo setters carry stop data here: station name via
                        // setTrainNumber, last via setSuppressed, first via setPinned, platforms
                        // via destination and via station, times via departure and delay.
                        stop.setTrainNumber(stopObj.getString("stazione"));
                        stop.setSuppressed(dataJsonArr.getJSONObject(i).getBoolean("last"));
                        stop.setPinned(dataJsonArr.getJSONObject(i).getBoolean("first"));
                        // A JSON null reads as "null" and becomes "N/A". All whitespace is then
                        // removed; for example " 10 Est " becomes "10Est".
                        stop.setDestinationStation(stopObj.getString("binarioProgrammatoPartenzaDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", ""));
                        stop.setViaStation(stopObj.getString("binarioEffettivoPartenzaDescrizione").replace("null", "N/A").trim().replaceAll("\\s+", ""));
                        // Times get the same cleanup before formatTime, so a null time ends as
                        // "N/A" and a numeric one as "HH:mm".
                        stop.setDepartureTime(formatTime(stopObj.getString("programmata").replace("null", "N/A").trim().replaceAll("\\s+", "")));
                        stop.setDelay(formatTime(stopObj.getString("effettiva").replace("null", "N/A").trim().replaceAll("\\s+", "")));
                        stop.setHighlighted(dataJsonArr.getJSONObject(i).getBoolean("stazioneCorrente"));
                        result.add(stop);
                    }
                    return result;
                } else {
                    // A non-200 status yields null, which onPostExecute passes to onLoadFailure.
                    return null;
                }
            } catch (Exception e) {
                System.out.println("error; " + e.getMessage());
                return "error_network_parser";
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object receivedObj) {
        super.onPostExecute(receivedObj);

        if (widgetService != null) {
            if (receivedObj != null && !(receivedObj instanceof String)) {
                // A successful list reaches onDataReceived as a plain Object, without a cast.
                widgetService.onDataReceived(receivedObj);
            } else {
                widgetService.onLoadFailure(receivedObj);
            }
        }
    }
}
