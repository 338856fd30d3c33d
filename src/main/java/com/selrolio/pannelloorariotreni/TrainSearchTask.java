/*
 * Searches viaggiatreno's autocomplete service for a train number and hands the matches to
 * TreniActivity. Each response line becomes one TrainResult with a train code, a station code and
 * a description. The result is a list, null for a non-200 answer, or "error_network_parser" for
 * any exception. onPostExecute sends only a list to showTrainResults and everything else to
 * onDataError.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TrainSearchTask extends AsyncTask<Void, Void, Object> {
    private TreniActivity activity;
    private String trainNumber;

    public TrainSearchTask(Context context, String trainNumber) {
        super();
        // The cast throws ClassCastException at construction when the context is not a
        // TreniActivity.
        this.activity = (TreniActivity) context;
        this.trainNumber = trainNumber;
    }

    @Override
    protected Object doInBackground(Void... arg0) {
        ArrayList<TrainResult> trains = new ArrayList<TrainResult>();
        try {
            List<String> response = new ArrayList<String>();
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null, otherwise check if we are connected
            boolean isDataEnabled = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (!isDataEnabled) {
                Log.d("ERROR", "internet non accessibile");
                // The JSONException only carries control to the catch below, which returns
                // "error_network_parser".
                throw new JSONException("errorinternet");
            }
            String urlString = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/cercaNumeroTrenoTrenoAutocomplete/" + trainNumber;
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.connect();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
                reader.close();
                con.disconnect();
                for (int i = 0; i < response.size(); i++) {
                    // A line such as "A - B|123-X9" splits into the fields "A - B" and "123-X9".
                    String[] fields = response.get(i).split("\\|"); // escapo il carattere speciale |
                    TrainResult train = new TrainResult();
                    for (int j = 0; j < fields.length; j++) {
                        // Odd fields give code and station: "123-X9" sets train code "123" and
                        // station code "X9". Even fields give their second hyphen-separated part,
                        // trimmed, so "A - B" gives "B". A field with no hyphen throws and fails
                        // the whole search.
                        if (j % 2 != 0) {
                            String[] trainFields = fields[j].split("-");
                            train.setTrainCode(trainFields[0]);
                            train.setStationCode(trainFields[1]);
                        } else {
                            String[] description = fields[j].split("-");
                            train.setTrainDescription(description[1].trim());
                        }
                    }
                    trains.add(train);
                }
            } else {
                // errore
                trains = null;
                con.disconnect();
            }
        } catch (Exception e2) {
            System.out.println("error; " + e2.getMessage());
            return "error_network_parser";
        }
        return (trains);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (activity != null) {
            if (result != null && !(result instanceof String)) {
                // The cast is unchecked; any result that is neither null nor a String is treated
                // as the list of matches.
                activity.showTrainResults((ArrayList<TrainResult>) result);
            } else {
                activity.onDataError(result);
            }
        }
    }

}
