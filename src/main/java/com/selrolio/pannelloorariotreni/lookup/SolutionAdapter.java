/*
 * Fills a list row for each Soluzione. Rows are recycled through a holder kept as the view's tag,
 * the fixed text views are set from the first and last vehicle, and the name and icon containers
 * are rebuilt for every bind. The context must be a TreniActivity, because the constructor casts
 * it and the dynamic views are created with it.
 */
package com.selrolio.pannelloorariotreni.lookup;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.TreniActivity;
import com.selrolio.pannelloorariotreni.model.Soluzione;
import com.selrolio.pannelloorariotreni.model.Vehicle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the travel solutions found.
 * Each row shows the arrival time, destination, first departure and duration,
 * plus one label and one train badge per vehicle of the solution.
 */
public class SolutionAdapter extends ArrayAdapter<Soluzione> {

	/**
	 * Service name used once, in the constructor, to get the inflater that builds new rows.
	 */
	String inflaterServiceName = Context.LAYOUT_INFLATER_SERVICE;
	LayoutInflater inflater;
	ArrayList<Soluzione> solutions;
	
	/**
	 * Same object as the constructor's context, cast so the labels and badges can be built with
	 * it. A context that is not a TreniActivity makes the constructor throw ClassCastException.
	 */
	private TreniActivity activity;

	int layoutResource;

	public SolutionAdapter(Context context, int layoutResource,
			ArrayList<Soluzione> solutions) {

		super(context, layoutResource, solutions);
		
		activity = (TreniActivity) context;

		this.layoutResource = layoutResource;
		// getItem reads this reference, which is the same list handed to the superclass.
		this.solutions = solutions;
		inflater = (LayoutInflater) context.getSystemService(inflaterServiceName);
	}


	@Override
	public Soluzione getItem(int position) {
		return solutions.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Soluzione sol = getItem(position);

		SolutionViewHolder holder = null;

		// A null convertView means no recycled row is available. A new row is inflated, and its
		// child views are looked up once and cached in a holder stored as the tag.
		if (convertView == null) {

			// inflate resource
			convertView = inflater.inflate(layoutResource, null);

			// create view holder
			holder = new SolutionViewHolder();
			
			holder.namesLayout = convertView.findViewById(R.id.namesLayout);
			holder.iconsLayout = convertView.findViewById(R.id.iconsLayout);
			
			
			holder.trainNameView  = convertView.findViewById(R.id.train_title);
			holder.timeView = convertView.findViewById(R.id.time_view);
			holder.lastStationView  = convertView.findViewById(R.id.dst);
			holder.firstStationView  = convertView.findViewById(R.id.src);
			holder.durationView  = convertView.findViewById(R.id.duration);
			
			
					

			convertView.setTag(holder);

		} else {

			// Recycled rows carry the holder set when they were first inflated, so the
			// findViewById lookups are not repeated.
			holder = (SolutionViewHolder) convertView.getTag();

		}
		
	// The solution must have at least one vehicle, because the first and last entries are read
	// below. An empty list throws IndexOutOfBoundsException.
	final List<Vehicle> trains = sol.getVehicles();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat sdfOutPutToSend = new SimpleDateFormat("HH:mm:ss");

	            						try {
	            			                // The last vehicle's arrival is reformatted: a value
	            			                // ending in T14:05:00 shows as 14:05:00. If the text
	            			                // does not match the pattern, the raw text is shown
	            			                // instead.
	            			                Date date = sdf.parse(trains.get(trains.size() - 1).getArrivalTime());
	            			                String formattedTime = "" + sdfOutPutToSend.format(date);
	            			                holder.timeView.setText(formattedTime);
	            			            } catch (ParseException e) {
	            			                e.printStackTrace();
	            			                holder.timeView.setText(trains.get(trains.size() - 1).getArrivalTime());
	            			            }

	            						// The title shows the last vehicle's destination, the dst
	            						// view the first vehicle's origin, and the src view the
	            						// first departure time as the model returns it.
	            						holder.trainNameView.setText(trains.get(trains.size() - 1).getDestination());
	            						holder.lastStationView.setText(trains.get(0).getOrigin());
	            						
	            						holder.firstStationView.setText(trains.get(0).getDepartureTime());
	            						holder.durationView.setText(sol.getDuration());

	            						
	            						// A recycled row still holds the labels and badges of the
	            						// solution it showed before. Both containers are cleared
	            						// so that each vehicle gets exactly one label and one
	            						// badge.
	            						holder.namesLayout.removeAllViews();
	            						holder.iconsLayout.removeAllViews();
	            						for(int i = 0; i < sol.getVehicles().size(); i++)
	            						{
	            						TextView textView = new TextView(activity);
	            			             textView.setText(sol.getVehicles().get(i).getPlatform());
	            			             // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is
	            			             // 10sp. The 40dp minimum height is converted to pixels
	            			             // for the current screen density.
	            			             textView.setTextSize(2, 10);
	            			             textView.setLayoutParams(
	            			                     new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)  
	            			                    );
	            			             textView.setMinHeight((int)TypedValue.applyDimension(
	            					                    TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics()));
	            			             textView.setMaxLines(2);
	            			             // #AA000000 is an ARGB value: black at partial opacity.
	            			             textView.setTextColor(Color.parseColor("#AA000000"));
	            			             textView.setGravity(Gravity.CENTER);
	            			            
	            						 
	            						
		            					holder.namesLayout.addView(textView);
	            						 
	            						
	            						// Each badge gets the same vehicle as the label above it,
	            						// so labels and icons line up by index.
	            						TrainBadgeView badge =  new TrainBadgeView(activity, sol.getVehicles().get(i));
	            						holder.iconsLayout.addView(badge);
	            						
	            						
	            						
	            						}



		return convertView;
	}


	/**
	 * Caches a row's child views so they are found only once per inflated row.
	 */
	private static class SolutionViewHolder {
		public LinearLayout iconsLayout, namesLayout;
		public TextView trainNameView, firstStationView, lastStationView, timeView, durationView;
	}

	

}
