/*
 * Looks up trains matching a typed number from a web autocomplete service, off the main thread,
 * and hands the parsed TrainResult list to WidgetConfig on the main thread. The constructor casts
 * the given Context to WidgetConfig, so it must be that activity, which also supplies the
 * connectivity check. doInBackground returns one of three results: a list on success, null for a
 * reply other than 200, or "error_network_parser" for no network, an I/O failure or a parse
 * failure. onPostExecute sends a list to onSearchResults and anything else, null included, to
 * onLoadError.
 */
package com.selrolio.pannelloorariotreni.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.selrolio.pannelloorariotreni.TrainResult;
import com.selrolio.pannelloorariotreni.WidgetConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class TrainSearchTask extends AsyncTask<Void, Void, Object> {

    private WidgetConfig activity;
    private String trainNumber;

    public TrainSearchTask(Context context,String code){
        this.activity = (WidgetConfig) context;
        this.trainNumber = code;
    }

    @Override
    protected Object doInBackground(Void... params) {

        Object searchResult;
        try{
            ArrayList<TrainResult> trains = new ArrayList<>();
            StringBuilder sb = new StringBuilder("");
            // This is only a placeholder; each path below replaces it.
            searchResult = new ArrayList<>();

            try {

                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                if (!isConnected) {
                    Log.d("ERROR", "internet non accessibile");
                    // The exception type does not matter here. It is caught below like any other
                    // and becomes "error_network_parser".
                    throw new org.json.JSONException("errorinternet");
                } else {
                    URL url = new URL("http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/cercaNumeroTrenoTrenoAutocomplete/" + trainNumber);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Fifteen-second limits apply to connecting and to each read. A timeout ends
                    // in the catch below.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);
                    urlConnection.connect();

                    int code = urlConnection.getResponseCode();
                    if (code == 200) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined with " ### " and split back, so each response line
                            // becomes one entry. An empty body leaves one empty entry, which is
                            // skipped below, so no match gives an empty list.
                            sb.append((line + " ### "));
                        }
                        reader.close();
                        urlConnection.disconnect();

                        Log.d("debug","inizio creazione arraylist");
                        String[] lineArray = sb.toString().split(" ### ");
                        ArrayList<String> lines = new ArrayList<>(Arrays.asList(lineArray));
                        Log.d("debug","fine creazione arraylist");
                        // each line holds pipe-separated fields: even ones carry the description, odd ones "code-station"
                        for (int i = 0; i < lines.size(); i++) {
                            if (lines.get(i).trim().isEmpty()) continue;
                            String[] fields = lines.get(i).split("\\|");
                            TrainResult train = new TrainResult();
                            // Fields are read in pairs, and each pair overwrites the same
                            // TrainResult. If a line has several pairs, the last description and
                            // the last codes win.
                            for(int j = 0; j < fields.length; j++){
                                    if(j % 2 == 0){
                                        // Keeps the text between the first and second hyphen,
                                        // trimmed, so "abc - def - ghi" gives "def". A field with
                                        // no hyphen throws, and the whole search then fails with
                                        // "error_network_parser".
                                        train.setTrainDescription(fields[j].split("-")[1].trim());
                                    }else{
                                        // For example, "123-S01" sets train code "123" and station
                                        // code "S01". A field with no hyphen throws and fails the
                                        // whole search in the same way.
                                        String[] codes = fields[j].split("-");
                                        train.setTrainCode(codes[0]);
                                        train.setStationCode(codes[1]);
                                    }

                            }
                            // This adds one TrainResult per non-empty line, in response order.
                            trains.add(train);
                        }
                        searchResult = trains;

                    }else{
                        searchResult = null;
                    }
                }
            } catch (Exception e) {
                System.out.println("error; " + e.getMessage());
                // Every failure inside the request or the parsing becomes this one string,
                // whatever its cause.
                searchResult = "error_network_parser";
            }

        }catch(Exception e){
            // Reached only if setting up the builders throws; it reports null, the same as a
            // non-200 reply.
            searchResult = null;
        }
        return searchResult;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (activity != null){
            // An empty list still counts as success and goes to onSearchResults. Only a String or
            // null goes to onLoadError.
            if(result!=null && !(result instanceof String)) {
                activity.onSearchResults((ArrayList<TrainResult>)result);
            }else{
                activity.onLoadError(result);
            }
        }
    }
}
