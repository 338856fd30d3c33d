/*
 * Looks up one Italo train on the Italo train-search API and turns its stop list into a TrainRoute
 * for DetailTrenoActivity. doInBackground checks connectivity, reads the whole JSON body, parses
 * it with Gson into TrainScheduleResponse and maps each TrainStop to a StopInfo. Times arrive as
 * "/Date(millis)/" strings: millis strips the wrapper, and formatTimestamp turns the number into
 * HH:mm. onPostExecute always stops the activity's refresh indicator, then shows the route or a
 * toast.
 */
package com.selrolio.pannelloorariotreni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selrolio.pannelloorariotreni.model.TrainScheduleResponse;
import com.selrolio.pannelloorariotreni.model.TrainStop;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fetches an Italo train's schedule as JSON and builds a TrainRoute with one StopInfo per stop.
 * Returns that TrainRoute, or "parserError", "Internet error" or "Thread error". setActivity and
 * setTrainNumber must be called before execute, or the null activity ends as "Thread error".
 */
public class TrainDetailTask extends AsyncTask<Void, Void, Object> {
    private DetailTrenoActivity activity;
    private String trainNumber;

    public void setTrainNumber(String _trainNumber) {
        trainNumber = _trainNumber;
    }

    public void setActivity(DetailTrenoActivity _activity) {
        activity = _activity;
    }

    @Override
    protected Object doInBackground(Void... arg0) {
        TrainScheduleResponse scheduleResponse = null;
        String urlString = "";
        try {
            StringBuilder result = new StringBuilder("");
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null, otherwise check if we are connected
            boolean isDataEnabled = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (!isDataEnabled) {
                Log.d("ERROR", "internet non accessibile");
                // With no network this throws, and the outer catch reports it as "Thread error"
                // rather than "Internet error".
                throw new Exception("errorinternet");
            }
            urlString = "https://www.italotreno.it/IT/italo/Pagine/treno.aspx?nt=" + trainNumber + "&ntntv=" + trainNumber;
            urlString = "https://italoinviaggio.italotreno.it/api/RicercaTrenoService?TrainNumber=" + trainNumber;
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            // HttpURLConnection follows redirects within the same protocol, so the 200 check sees
            // the final page's status. A redirect between http and https is not followed and ends
            // as "Internet error".
            conn.setInstanceFollowRedirects(true);
            conn.setReadTimeout(30000);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                // The connection is closed as soon as the body is read, so the parsing below needs
                // no cleanup when it fails.
                conn.disconnect();
                String jsonResponse = result.toString();
                try {
                    ArrayList<StopInfo> stoplist = new ArrayList<StopInfo>();
                    StopInfo stop;
                    // An empty body makes Gson return null; the next line then throws, and the run
                    // ends as "parserError".
                    scheduleResponse = new Gson().fromJson(jsonResponse, TrainScheduleResponse.class);
                    // The first stop's departure and the last stop's arrival go through millis. So
                    // an empty stop list, or an end time not in "/Date(n)/" form, fails the whole
                    // parse, while stop times inside the loop fall back to "N/A".
                    Date departureTime = new Date(millis(scheduleResponse.getTrainStops().get(0).getDepartureTimePrevistoInfomobilit()));
                    Date arrivalTime = new Date(millis(scheduleResponse.getTrainStops().get(scheduleResponse.getTrainStops().size() - 1).getArrivalTimePrevistoInfomobilit()));
                    TrainRoute trainSchedule = new TrainRoute();
                    trainSchedule.setTrainNumber(scheduleResponse.getTrainNumber());
                    trainSchedule.setOrigin(scheduleResponse.getBoardingInfo());
                    trainSchedule.setDestination(scheduleResponse.getDestinationInfo());
                    // The first stop is flagged pinned and the last one suppressed and highlighted;
                    // every other stop has all three false. The last stop shows its arrival time and
                    // "Arrivo", all others their departure time and "Partenza".
                    for (int i = 0; i < scheduleResponse.getTrainStops().size(); i++) {
                        TrainStop trainStop = scheduleResponse.getTrainStops().get(i);
                        stop = new StopInfo();
                        // Name and code go where TrainStopsTask puts them: trainNumber = name,
                        // notes = code.
                        stop.setTrainNumber(trainStop.getStationName());
                        stop.setNotes(trainStop.getStationCode());
                        // With a single stop, index 0 is also the last. That stop is pinned,
                        // suppressed and highlighted at once, and shows its arrival with "Arrivo".
                        stop.setSuppressed(i == scheduleResponse.getTrainStops().size() - 1);
                        stop.setPinned(i == 0);
                        // TrainStopsTask puts the scheduled platform in this field, but here it
                        // stays empty; the platform goes into delay below.
                        stop.setDestinationStation("");
                        if (i != scheduleResponse.getTrainStops().size() - 1) {
                            stop.setDepartureTime(formatTimestamp(trainStop.getDepartureTimePrevistoInfomobilit()));
                            stop.setViaStation("Partenza");
                            stop.setHighlighted(i == scheduleResponse.getTrainStops().size() - 1);
                        } else {
                            stop.setDepartureTime(formatTimestamp(trainStop.getArrivalTimePrevistoInfomobilit()));
                            stop.setViaStation("Arrivo");
                            stop.setHighlighted(i == scheduleResponse.getTrainStops().size() - 1);
                        }
                        stop.setDelay("");
                        // The platform text replaces the empty delay: "5" gives "Binario: 5". A
                        // null platform, or "N/A" in any case, leaves it empty.
                        if (trainStop.getPlatform() != null && !trainStop.getPlatform().equalsIgnoreCase("N/A")) {
                            stop.setDelay("Binario: " + trainStop.getPlatform());
                        }
                        stoplist.add(stop);
                    }
                    trainSchedule.setStops(stoplist);
                    return trainSchedule;
                } catch (Exception e) {
                    Log.e("listacalciatoriAsynk", "problemi recupero pagina html");
                    return "parserError";
                }
            } else {
                //the server did not answer with HTTP 200
                conn.disconnect();
                return ("Internet error");
            }

        } catch (Exception e) {
            //thread error
            return ("Thread error");
        }
    }

    // the epoch milliseconds of a "/Date(millis)/" value
    private static long millis(String ts) {
        // Strips the wrapper and parses the rest as a long, so "/Date(3600000)/" gives 3600000.
        // Anything else left inside, such as an offset, makes parseLong throw
        // NumberFormatException, and a null value throws NullPointerException.
        return Long.parseLong(ts.replace("/Date(", "").replace(")/", ""));
    }

    // converts a "/Date(millis)/" value to HH:mm
    private String formatTimestamp(String ts) {
        Long longTime = 0L;
        try {
            // Any failure, including a null value or a non-numeric body, returns "N/A" instead of
            // throwing, so one bad stop time does not fail the route.
            longTime = millis(ts);
            // The pattern formats in the device's default time zone, so 3600000 prints 01:00 only
            // where that zone is UTC.
            SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm", Locale.ITALY);
            return myFmt.format(new Date(longTime));
        } catch (Exception e) {
            return "N/A";
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            if (activity != null) {
                // The refresh indicator is turned off before the result is checked, so it stops
                // for errors as well as for success.
                activity.setRefreshing(false);
                if (result != null && result instanceof TrainRoute) {
                    TrainRoute route = (TrainRoute) result;
                    activity.showTrainData(route);
                } else if (result != null && result instanceof String) {
                    // Every error String gets the same toast and showTrainData is not called. A
                    // null result only stops the refresh.
                    Toast.makeText(activity, "Problema recupero dati treno italo, riprovare", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Exceptions from the activity calls are logged with their message and not rethrown.
            Log.d("Eccezione thread", "Catturata!" + e.getMessage());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
