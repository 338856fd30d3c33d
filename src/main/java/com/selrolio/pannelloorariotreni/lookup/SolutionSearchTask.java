/*
 * Fetches travel solutions between two station codes for a date and time slot from a remote REST
 * service, on a background thread. Each JSON solution becomes a Solution holding one TrainLeg per
 * vehicle. Only solutions whose first departure falls in the slot's window are kept. extractTime
 * trims each leg's departure to its time, isInTimeSlot filters each solution, and onPostExecute
 * hands failures to the activity.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionSearchTask extends AsyncTask<Void, Void, Object> {

	/**
	 * timeSlot is appended to the date in the URL and also selects the filtering window in
	 * isInTimeSlot, so it must be one of the seven T..:00:00 labels.
	 */
	private String originCode, destinationCode, date, timeSlot;

	private TreniActivity activity;

	public SolutionSearchTask(TreniActivity context, String originCode, String destinationCode, String date, String timeSlot) {

		activity = context;
		this.originCode = originCode;
		this.destinationCode = destinationCode;
		this.date = date;
		this.timeSlot = timeSlot;


		
	}

	/**
	 * Returns the text after the first T, so a value ending in T07:15:00 gives 07:15:00. With no
	 * T, indexOf gives -1 and the whole string is returned. Only a null input reaches the catch
	 * and yields N/A.
	 */
	private String extractTime(String input)
	{
		try{
		return input.substring(input.indexOf("T") + 1);
		}
		catch(Exception ex)
		{
			return "N/A";
		}
		
	
	}

	// Checks whether the departure time falls inside the given time slot of the same day
	private boolean isInTimeSlot(String slot, String departure)
	{

		 String parts[] = departure.split("T");
		
		 // Parsing uses the default time zone, which the from and to calendars below also use, so
		 // all comparisons happen in one zone.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		 Date date = null;
		try {
			date = sdf.parse(departure);
			 System.out.println(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		 
		 // The departure must parse. Otherwise date stays null, setTime throws, and the exception
		 // aborts the whole search through the caller's catch.
		 GregorianCalendar cal = new GregorianCalendar();  
		   cal.setTime(date);                                           
		   // slot must be one of the seven slot labels below. Any other value returns false, so
		   // every solution is filtered out.
		   if(slot.equalsIgnoreCase("T00:00:00"))
		   {
			   // after() is strict and from keeps the current milliseconds, so a departure at
			   // exactly 00:00:00 falls outside this window.
			   GregorianCalendar from = new GregorianCalendar();
			         from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			         GregorianCalendar to = new GregorianCalendar();
			         to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 6, 0, 0);
			         
			         cal.getTime().toString();
			         from.getTime().toString();
			         to.getTime().toString();
				         if(cal.after(from) && cal.before(to))
				        	 return true;
				         else
				        	 return false;
		   }
		   
		   
		   
		   else if(slot.equalsIgnoreCase("T06:00:00"))
		   {
			   GregorianCalendar from = new GregorianCalendar();
			         // Windows are open at both ends, and each one after the first starts at hh:59
			         // of the hour before its label. For example, T09 accepts 08:59:30 through
			         // 11:58:59. A departure at 05:59:30 matches both T00 and T06; T21 runs to
			         // midnight. set() leaves the milliseconds of the current time in from and
			         // to.
			         from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 5, 59, 0);
			         GregorianCalendar to = new GregorianCalendar();
			         to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 8, 59, 0);
	
			         if(cal.after(from) && cal.before(to))
				        	 return true;
				         else
				        	 return false;
		   }
		   else if(slot.equalsIgnoreCase("T09:00:00"))
		   {
			   
			   GregorianCalendar from = new GregorianCalendar();
			         from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 8, 59, 0);
			         GregorianCalendar to = new GregorianCalendar();
			         to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 11, 59, 0);
			         
			         if(cal.after(from) && cal.before(to))
				        	 return true;
				         else
				        	 return false;
			   
		   }
		   else if(slot.equalsIgnoreCase("T12:00:00"))
		   {
			   GregorianCalendar from = new GregorianCalendar();
			         from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 11, 59, 0);
			         GregorianCalendar to = new GregorianCalendar();
			         to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 14, 59, 0);
	
			         if(cal.after(from) && cal.before(to))
				        	 return true;
				         else
				        	 return false;
		   }
		   else if(slot.equalsIgnoreCase("T15:00:00"))
		   {
			   GregorianCalendar from = new GregorianCalendar();
		         from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 14, 59, 0);
		         GregorianCalendar to = new GregorianCalendar();
		         to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 17, 59, 0);

		         if(cal.after(from) && cal.before(to))
			        	 return true;
			         else
			        	 return false;	   
		   }
		   else if(slot.equalsIgnoreCase("T18:00:00"))
		   {
			   
			   GregorianCalendar from = new GregorianCalendar();
			         from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 17, 59, 0);
			         GregorianCalendar to = new GregorianCalendar();
			         to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 20, 59, 0);
			         
			         if(cal.after(from) && cal.before(to))
				        	 return true;
				         else
				        	 return false;
			   
		   }
		   else if(slot.equalsIgnoreCase("T21:00:00"))
		   {
			   GregorianCalendar from = new GregorianCalendar();
		         from.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 20, 59, 0);
		         GregorianCalendar to = new GregorianCalendar();
		         // Hour 24 works only because GregorianCalendar is lenient by default: it rolls
		         // over to 00:00 of the next day.
		         to.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 24, 0, 0);

		         if(cal.after(from) && cal.before(to))
			        	 return true;
			         else
			        	 return false;	   
		   }
		   
	return false;
		
		
	}
	
	/**
	 * Runs on a background thread. It returns the filtered list, null when the server answers with
	 * a status other than 200, or the string error_network_parser for any exception. Exceptions
	 * include a missing network, bad JSON, a missing key and an unparsable departure.
	 */
	@Override
	protected Object doInBackground(Void... params) {

		ArrayList<Solution> solutions = new ArrayList<Solution>();
		Object result = null;
		
		try {

			StringBuilder sb = new StringBuilder("");

			// Connectivity is checked before any connection is opened. Throwing JSONException here
			// only routes control to the catch below, which turns it into the error string.
			ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			boolean isconnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());

			if (!isconnected) {
				Log.d("ERROR", "internet non accessibile");
				throw new JSONException("errorinternet");
			}

				String jsonStr = "";

				// date and timeSlot are joined with no separator, so the path segment is the date
				// directly followed by the slot label.
				URL url = new URL("http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/soluzioniViaggioNew/" + originCode +"/"+destinationCode+"/"+date + timeSlot);
				
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection();

			con.setRequestMethod("GET");
			// Both timeouts are 15 seconds. When either expires, the exception ends in the error
			// string.
			con.setConnectTimeout(15*1000);
			con.setReadTimeout(15*1000);
			con.connect();
			
			if (con.getResponseCode() == 200) {
				
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(con.getInputStream()));
		
							String line = "";
							// Lines are joined without separators, which the JSON parse does not
							// need.
							while ((line = reader.readLine()) != null) {
								sb.append(line);

							}
							reader.close();
							con.disconnect();
		
														
							jsonStr = sb.toString();

							JSONObject response = null;

							response = new JSONObject(jsonStr);

							// Every key read below must exist, because getJSONArray and getString
							// throw on a missing key. One bad solution or leg fails the whole
							// search.
							JSONArray solutionsJson = response.getJSONArray("soluzioni");

							for(int i = 0; i < solutionsJson.length(); i++)
							{
								Solution sol = new Solution();
								// durata must be present, even though Solution does not keep it.
								sol.setDuration(solutionsJson.getJSONObject(i).getString("durata"));
								
								JSONArray vehicles = solutionsJson.getJSONObject(i).getJSONArray("vehicles");
								
								String departtime = "";
								
								for(int legIndex = 0; legIndex < vehicles.length(); legIndex++)
								{
									
									TrainLeg leg = new TrainLeg();
									// Every occurrence of the text null is removed. A JSON null
									// origin, which getString renders as the text null, becomes an
									// empty string.
									leg.setOrigin(vehicles.getJSONObject(legIndex).getString("origine").replace("null", ""));
									leg.setDestination(vehicles.getJSONObject(legIndex).getString("destinazione"));
									
									leg.setArrivalTime(vehicles.getJSONObject(legIndex).getString("orarioArrivo"));
									// The departure is stored as time only, through extractTime.
									// The arrival keeps the full date-time text.
									leg.setDepartureTime(extractTime(vehicles.getJSONObject(legIndex).getString("orarioPartenza")));
									leg.setCategoryDescription(vehicles.getJSONObject(legIndex).getString("categoriaDescrizione"));
									leg.setTrainNumber(vehicles.getJSONObject(legIndex).getString("numeroTreno"));
									leg.setCategory(vehicles.getJSONObject(legIndex).getString("categoria"));
									
									// From the second leg on, the transfer station is set to that
									// leg's origin, where the traveller changes.
									if(legIndex > 0)
									leg.setTransferStation(leg.getOrigin());
									
									
									sol.getLegs().add(leg);
									
									// The first leg's full departure text is kept for the slot
									// check, since the stored leg value has lost its date. With no
									// legs it stays empty, the parse in isInTimeSlot fails, and
									// the whole search aborts.
									if(legIndex == 0)
										departtime = vehicles.getJSONObject(legIndex).getString("orarioPartenza");
									
							
								}
									// A solution is kept only when its first departure lies inside
									// the requested slot window.
									if(isInTimeSlot(timeSlot, departtime))
									solutions.add(sol);
							}
							
		
						} else {

							// A non-200 reply yields null rather than an empty list, and
							// onPostExecute reports null as a network error.
							solutions = null;
							con.disconnect();

			}

			result = solutions;

		} catch (Exception e) {
			System.out.println("error; " + e.getMessage());

			result = "error_network_parser";

		}

		return result;

	}

	/**
	 * Runs on the UI thread. Only null or string results are passed to onNetworkError; a list
	 * result leads to no call from this method.
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		if(activity != null && (result == null || result instanceof String))
		{
			activity.onNetworkError(result);
		}

		

	}

}
