/*
 * Runs a check off the main thread and reports back on the main thread. doInBackground downloads
 * one fixed web page and searches its text for the train number, and onPostExecute passes a
 * Boolean answer to confirmTrainCode or an error string to onLoadError. setTrainNumber and
 * setActivity must both be called before execute: the activity supplies the connectivity check,
 * and the number is the search key.
 */
package com.selrolio.pannelloorariotreni.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.selrolio.pannelloorariotreni.WidgetConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports to WidgetConfig whether a train number is listed on a fetched page. Failures are
 * returned as strings and go to WidgetConfig.onLoadError, which hides the overlay.
 */
public class ItaloCheckTask extends AsyncTask<Void, Void, Object> {

    private WidgetConfig activity;
    private String trainNumber;

    public void setTrainNumber(String trainNumber){
        this.trainNumber=trainNumber;
    }

    public void setActivity(WidgetConfig widgetConfig){
        activity=widgetConfig;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object result;
        try{
            StringBuilder sb = new StringBuilder("");
            // Starts as false, but every path below overwrites it, either with the Boolean answer
            // or with one of the error strings.
            result = false;

            try {

                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                // With no active network, the thrown exception lands in the catch below, so the
                // caller gets "Thread error" and not a network-specific string.
                if (!isConnected) {
                    Log.d("ERROR", "internet non accessibile");
                    throw new Exception("errorinternet");
                } else {
                    String uri = "http://italoinviaggio.italotreno.it/SiteCore/IT/italo/Pagine/default.aspx?xdm_e=http%3A%2F%2Fwww.italotreno.it&xdm_c=default3343&xdm_p=1";
                    URL url = new URL(uri);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Thirty-second limits apply to connecting and to each read. A timeout throws
                    // and is reported as "Thread error".
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setReadTimeout(30000);
                    urlConnection.connect();

                    int code = urlConnection.getResponseCode();
                    if (code == 200) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        // readLine drops the line breaks, so the whole page becomes one string.
                        // The match below depends only on substrings and can span former lines.
                        while ((line = reader.readLine()) != null) {
                              sb.append(line);
                        }
                        reader.close();
                        urlConnection.disconnect();

                        String lines = sb.toString();
                        boolean isInList = true;

                        try {
                            // the train is listed if its number appears on the page
                            if (!(lines.contains("Italo&nbsp;" + trainNumber + "&nbsp;&nbsp;")) && !(lines.contains("Italo&nbsp;" + trainNumber + "/"))) {
                                isInList = false;
                            }
                            result = isInList;
                        } catch (Exception ex) {
                            result = "parserError";
                        }

                    }else{
                        // Any status other than 200 is reported as "Internet error", and the body
                        // is not read.
                        result = "Internet error";
                    }
                }
            } catch (Exception e) {
                result = "Thread error";
            }
        }catch(Exception ex){
            result = "Thread error";
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            if (activity != null) {
                // Only a Boolean or a String result triggers a callback; anything else is ignored.
                // If activity is null, nothing is reported.
                if (result != null && result instanceof Boolean) {
                    if ((Boolean) result) {
                        this.activity.confirmTrainCode(true);
                    } else {
                        this.activity.confirmTrainCode(false);
                    }
                } else if (result != null && result instanceof String){
                    this.activity.onLoadError(result);
                }
            }
        }catch(Exception ex){
            // Exceptions thrown by the activity callbacks are caught here and only logged.
            Log.d("Eccezione thread","Catturata!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
