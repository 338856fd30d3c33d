/*
 * Checks in the background whether an Italo train number appears on a fixed Italo travel page, and
 * reports the answer to TreniActivity. setActivity and setTrainNumber must both be called before
 * execute: doInBackground reads the activity for the connectivity service and the number for the
 * match. It downloads the page, searches the HTML for the number and returns a Boolean or an error
 * String. onPostExecute then runs on the UI thread and calls openItaloDetail with true only for a
 * Boolean true; every error String leads to openItaloDetail(false) and a toast.
 */
package com.selrolio.pannelloorariotreni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class ItaloTrainCheckTask extends AsyncTask<Void, Void, Object> {
    private TreniActivity activity;
    private String trainNumber;

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public void setActivity(TreniActivity activity) {
        this.activity = activity;
    }

    /**
     * The result is Boolean true or false, or one of "parserError", "Internet error" or "Thread
     * error". A null activity fails at the connectivity lookup and ends as "Thread error".
     */
    @Override
    protected Object doInBackground(Void... arg0) {
        try {

            StringBuilder result = new StringBuilder("");
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null, otherwise check if we are connected
            boolean isDataEnabled = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (!isDataEnabled) {
                Log.d("ERROR", "internet non accessibile");
                // With no network this throws, and the outer catch turns it into "Thread error",
                // not "Internet error".
                throw new Exception("errorinternet");
            }
            String urlString = "http://italoinviaggio.italotreno.it/SiteCore/IT/italo/Pagine/default.aspx?xdm_e=http%3A%2F%2Fwww.italotreno.it&xdm_c=default3343&xdm_p=1";
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each wait up to 30 seconds; a timeout also ends as "Thread error".
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                // Lines are joined with no separator, so text split across two lines is matched as
                // if it were one.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                reader.close();
                String htmlPage = result.toString();
                // The finally disconnects after either return below; the non-200 path disconnects
                // on its own.
                try {
                    // The page is HTML, so the number is matched after the &nbsp; entity that
                    // follows "Italo" and must not go on with another digit (991 is not 9911). Any
                    // occurrence counts, and the answer comes back as a Boolean.
                    if ((htmlPage.contains("Italo&nbsp;" + trainNumber + "&nbsp;&nbsp;")) || (htmlPage.contains("Italo&nbsp;" + trainNumber + "/")) || (Pattern.compile("Italo&nbsp;" + Pattern.quote(trainNumber) + "(?!\\d)").matcher(htmlPage).find())) {
                        return (true);
                    } else {
                        return (false);
                    }
                } catch (Exception e) {
                    Log.e("listacalciatoriAsynk", "problemi recupero pagina html");
                    return "parserError";
                } finally {
                    //close the connection
                    if (conn != null) {
                        conn.disconnect();
                    }
                }//end finally
            } else {
                //the server did not answer with HTTP 200
                conn.disconnect();
                // Any status other than 200, such as a 404, returns this String.
                return ("Internet error");
            }

        } catch (Exception e) {
            //thread error
            return ("Thread error");
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            if (activity != null) {
                if (result != null && result instanceof Boolean) {
                    boolean found = ((Boolean) result).booleanValue();
                    if (found) {
                        activity.openItaloDetail(true);
                    } else {
                        activity.openItaloDetail(false);
                    }
                } else if (result != null && result instanceof String) {
                    // All three error Strings land here the same way: the detail opens as not
                    // found and a short toast is shown.
                    activity.openItaloDetail(false);
                    Toast.makeText(activity, "Problema recupero dati treni italo", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A failure inside the activity callbacks is logged and dropped, so it never reaches
            // the caller.
            Log.d("Eccezione thread", "Catturata!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
