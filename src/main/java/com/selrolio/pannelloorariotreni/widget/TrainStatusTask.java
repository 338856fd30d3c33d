/*
 * Fetches the andamentoTreno JSON object for one train, keyed by origin station code and train
 * number, and copies ten of its fields into a TrainStatus. Empty comma slots are filled with null
 * before parsing. It returns the TrainStatus, null for a non-200 status, or "error_network_parser"
 * for any failure, including missing connectivity. onPostExecute sends a TrainStatus to
 * onDataReceived, and null or a String to onLoadFailure.
 */
package com.selrolio.pannelloorariotreni.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.selrolio.pannelloorariotreni.TrainStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainStatusTask extends AsyncTask<Void, Void, Object> {

    private UpdateWidgetService widgetService;
    private String trainNumber;
    private String originCode;

    /**
     * The context must be an UpdateWidgetService, or this cast throws at construction. A null
     * context leaves widgetService null, so the connectivity lookup throws and the callbacks are
     * skipped.
     */
    public TrainStatusTask(Context context, String trainNumber, String originCode) {
        widgetService = (UpdateWidgetService) context;
        this.trainNumber = trainNumber;
        this.originCode = originCode;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            // Stays null until a 200 response is read, and is returned only after all ten setters
            // have run.
            TrainStatus result = null;

            StringBuilder json = new StringBuilder("");
            try {
                ConnectivityManager connMgr = (ConnectivityManager) (widgetService.getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (!isConnected) {
                    Log.d("ERROR", "internet non accessibile");
                    // The inner catch turns this into "error_network_parser", the same value a
                    // parse or I/O failure gives.
                    throw new JSONException("errorinternet");
                }

                URL url = new URL("http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/andamentoTreno/" + originCode + "/" + trainNumber);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Connect and read timeouts of 15 seconds each; a timeout also ends as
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

                    // empty fields are filled with null so the object can be parsed
                    String jsonFixed = json.toString().replaceAll(",,,", ",null,null,");
                    jsonFixed = jsonFixed.replaceAll(",,", ",null,");

                    // Each getString below throws on a missing key, so one absent field returns
                    // "error_network_parser" and no partial TrainStatus is sent.
                    result = new TrainStatus();
                    JSONObject dataJsonObj = new JSONObject(jsonFixed);

                    String origine = dataJsonObj.getString("origine");
                    // Only the time, delay and detection fields map "null" to "N/A". Origin,
                    // destination, last station and train number keep a JSON null as the text
                    // "null". replace also rewrites "null" anywhere inside a value.
                    String partzero = dataJsonObj.getString("compOrarioPartenzaZero").replace("null", "N/A");
                    String partzerorealtime = dataJsonObj.getString("compOrarioPartenzaZeroEffettivo").replace("null", "N/A");
                    String destinazione = dataJsonObj.getString("destinazione");
                    String arrzero = dataJsonObj.getString("compOrarioArrivoZero").replace("null", "N/A");
                    String arrzerorealtime = dataJsonObj.getString("compOrarioArrivoZeroEffettivo").replace("null", "N/A");
                    String ritardo = dataJsonObj.getString("ritardo").replace("null", "N/A");
                    String ultimorilev = dataJsonObj.getString("compOraUltimoRilevamento").replace("null", "N/A");
                    String ultimastaz = dataJsonObj.getString("stazioneUltimoRilevamento");
                    String numerotreno = dataJsonObj.getString("compNumeroTreno");

                    result.setOrigin(origine);
                    result.setDestination(destinazione);
                    result.setScheduledDeparture(partzero);
                    result.setActualDeparture(partzerorealtime);
                    result.setScheduledArrival(arrzero);
                    result.setActualArrival(arrzerorealtime);
                    result.setDelay(ritardo);
                    result.setLastDetectionTime(ultimorilev);
                    result.setLastStation(ultimastaz);
                    result.setTrainNumber(numerotreno);
                } else {
                    // A non-200 status returns null, which reaches onLoadFailure.
                    return null;
                }
            } catch (Exception e) {
                System.out.println("error; " + e.getMessage());
                return "error_network_parser";
            }

            return result;
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object receivedObj) {
        super.onPostExecute(receivedObj);

        if (widgetService != null) {
            if (receivedObj != null && !(receivedObj instanceof String)) {
                // The cast holds because the only non-null, non-String value doInBackground
                // returns is a TrainStatus.
                widgetService.onDataReceived((TrainStatus) receivedObj);
            } else {
                widgetService.onLoadFailure(receivedObj);
            }
        }
    }
}
