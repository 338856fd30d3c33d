/*
 * Looks up stations matching typed text on a background thread. doInBackground checks
 * connectivity, requests the autocomplete endpoint with the query as one encoded path segment, and
 * splits each response line into a Station. It returns the list on a 200 reply, null on any other
 * status, and the string error_network_parser on any exception. onPostExecute sends null or string
 * results to onTaskDone, and a list, with the unchanged position, to updateStations.
 */
package com.selrolio.pannelloorariotreni.lookup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.selrolio.pannelloorariotreni.TreniActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

public class StationSearchTask extends AsyncTask<Void, Void, Object> {

	private String query;
	private int position;
	
	private TreniActivity activity;

	public StationSearchTask(Context context, String query, int position) {

		// The context must be a TreniActivity; any other type makes construction throw
		// ClassCastException.
		activity = (TreniActivity) context;
		this.query = query;
		this.position = position;

	}


	@Override
	protected Object doInBackground(Void... params) {

		ArrayList<Station> stations = new ArrayList<Station>();
		Object result = null;

		try {

			ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			boolean isconnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
			if (!isconnected) {
				Log.d("ERROR", "internet non accessibile");
				throw new JSONException("errorinternet");
			}

			String name = query;
			ArrayList<String> raw = new ArrayList<String>();
			// The typed text is one path segment, percent-encoded (a space as %20, not +).
			URL url = new URL("http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/autocompletaStazione/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection();

			con.setRequestMethod("GET");
			con.setConnectTimeout(15*1000);
			con.setReadTimeout(15*1000);
			con.connect();


			String line = "";
			 
			if (con.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				while ((line = reader.readLine()) != null) {

					raw.add(line);

				}
				reader.close();
				con.disconnect();
						 

				// each row is "code|name"
				for (String row : raw) {
					Station station = new Station();
					// The pipe is escaped because split takes a regex. A line with no pipe leaves
					// one element, so parts[1] throws and the whole lookup returns the error
					// string.
					String[] parts = row.split("\\|");
					station.setCode(parts[0]);
					station.setName(parts[1]);

					stations.add(station);
				}
				return stations;
			}
			con.disconnect();

		} catch (Exception e) {
			System.out.println("error; " + e.getMessage());
			result = "error_network_parser";

		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {


		super.onPostExecute(result);

		if(activity != null)
		{
			if(result == null || result instanceof String)
			activity.onTaskDone(result);
			else
			{
				activity.updateStations((ArrayList<Station>)result, position);
			}
		}

		

	}
}
