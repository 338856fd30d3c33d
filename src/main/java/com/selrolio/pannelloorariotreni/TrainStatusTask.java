/*
 * Fetches one train's running status from viaggiatreno's andamentoTreno service and delivers it
 * through TrainStatusListener. doInBackground runs loadStatus, which checks connectivity and
 * builds the URL from the station code, train number and current time. It then patches empty JSON
 * slots and copies selected fields into a TrainStatus. onPostExecute sends a TrainStatus to
 * onSuccess, and null or an error String to onError.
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

import org.json.JSONException;
import org.json.JSONObject;

public class TrainStatusTask extends AsyncTask<Void, Void, Object> {

    /**
     * One callback fires per run, on the UI thread, provided a listener was given.
     */
    public interface TrainStatusListener {
        void onSuccess(TrainStatus result);

        void onError(Object result);
    }

    private Context context;
    private String trainNumber;
    private String stationCode;
    private TrainStatusListener listener;

    public TrainStatusTask(Context context, String trainNumber, String stationCode,
                           TrainStatusListener listener) {
        this.context = context;
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
        this.listener = listener;
    }

    /**
     * Returns a TrainStatus on HTTP 200, null for any other status, or "error_network_parser" when
     * anything throws.
     */
    private Object loadStatus() {
        TrainStatus status = null;
        JSONObject json;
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
                    // With no network the run ends in the catch below as "error_network_parser",
                    // the same as a parse failure.
                    throw new JSONException("errorinternet");
                }
                // The current time in milliseconds is the last path segment, so each request's URL
                // normally differs.
                long now = System.currentTimeMillis();
                String urlString = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/andamentoTreno/"
                        + stationCode + "/" + trainNumber + "/" + now;
                url = new URL(urlString);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.connect();
                // Any other status skips this block and the finally disconnects. status is still
                // null, so the listener gets onError(null).
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        fullCall.append(inputLine);
                    }
                    in.close();
                    String parsed = fullCall.toString();
                    // Fills empty slots so the JSON reads them as null: ",,,," becomes
                    // ",null,null,," after this pass and ",null,null,null," after the next. The
                    // three-comma pass must run first, since a single ",," pass would turn ",,,"
                    // into ",null,,".
                    parsed = parsed.replaceAll(",,,", ",null,null,");
                    parsed = parsed.replaceAll(",,", ",null,");
                    status = new TrainStatus();
                    json = new JSONObject(parsed);
                    // A missing key makes getString throw JSONException, so the whole status fails
                    // as "error_network_parser".
                    String origin = json.getString("origine");
                    // On Android, a JSON null read with getString comes back as the text "null",
                    // which replace turns into "N/A".
                    String scheduledDeparture = json.getString("compOrarioPartenzaZero")
                            .replace("null", "N/A");
                    String actualDeparture = json.getString("compOrarioPartenzaZeroEffettivo")
                            .replace("null", "N/A");
                    String destination = json.getString("destinazione");
                    String scheduledArrival = json.getString("compOrarioArrivoZero")
                            .replace("null", "N/A");
                    String actualArrival = json.getString("compOrarioArrivoZeroEffettivo")
                            .replace("null", "N/A");
                    // A numeric delay is read as its text, so 5 becomes "5".
                    String delay = json.getString("ritardo").replace("null", "N/A");
                    String lastDetectionTime = json.getString("compOraUltimoRilevamento")
                            .replace("null", "N/A");
                    String lastStation = json.getString("stazioneUltimoRilevamento");
                    String fullTrainNumber = json.getString("compNumeroTreno");

                    status.setOrigin(origin);
                    status.setDestination(destination);
                    status.setScheduledDeparture(scheduledDeparture);
                    status.setActualDeparture(actualDeparture);
                    status.setScheduledArrival(scheduledArrival);
                    status.setActualArrival(actualArrival);
                    status.setDelay(delay);
                    status.setLastDetectionTime(lastDetectionTime);
                    status.setLastStation(lastStation);
                    status.setTrainNumber(fullTrainNumber);
                    return status;
                }
            } catch (Exception e2) {
                System.out.println("error; " + e2.getMessage());
                return "error_network_parser";
            } finally {
                // Runs on every path, including after return status, so the connection is released
                // once it has been opened.
                if (con != null) {
                    con.disconnect();
                }
            }
        } catch (Exception e) {
            System.out.println("error; " + e.getMessage());
        }
        return (status);
    }

    @Override
    protected Object doInBackground(Void... arg0) {
        return loadStatus();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // With no listener, the result is dropped.
        if (listener != null) {
            if (result == null || result instanceof String) {
                listener.onError(result);
            } else {
                listener.onSuccess((TrainStatus) result);
            }
        }
    }
}
