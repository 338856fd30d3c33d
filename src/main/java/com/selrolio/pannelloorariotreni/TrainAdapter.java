/*
 * Binds TrainResult items to list rows showing the train code and description, and reuses inflated
 * rows through a ViewHolder kept in each view's tag. Tapping a row opens the train detail screen
 * with that row's train and station codes, but only when the hosting activity is a TreniActivity.
 * Under WidgetConfig the tap does nothing.
 */
package com.selrolio.pannelloorariotreni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TrainAdapter extends ArrayAdapter<TrainResult> {
	
	int layoutResId;
	ArrayList<TrainResult> items;
    LayoutInflater inflater;
    String inflaterServiceName = Context.LAYOUT_INFLATER_SERVICE;
	private Activity activity;
	
		private static class ViewHolder {
		    public RelativeLayout rowLayout;
			public TextView codeView;
			public TextView descriptionView;
		    }
	
	/**
	 * The context must be an Activity, because it is cast and later used to start the detail
	 * screen; any other Context throws ClassCastException here. items is the same list handed to
	 * ArrayAdapter, so getItem and the base class read the same contents.
	 */
	public TrainAdapter(Context context, int layoutResourceId, ArrayList<TrainResult> items) {
		super(context, layoutResourceId, items);
		activity = (Activity) context;
		this.layoutResId = layoutResourceId;
		this.items = items;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public TrainResult getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// result is final, so the click listener created below captures this position's item.
		// Because the listener is replaced on every call, a recycled row always opens the train it
		// currently shows.
		final TrainResult result = getItem(position);
		
		 // - - Inflate view if necessary
		if(view == null) {	
			view = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.rowLayout = ((RelativeLayout)view.findViewById(R.id.trainitemrow));
			holder.codeView = ((TextView)view.findViewById(R.id.trainCode));
			holder.descriptionView = ((TextView)view.findViewById(R.id.trainDescription));
			// The holder goes into the tag so that a recycled row skips the three findViewById
			// lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		// - - Aggiungi il click sulla riga della lista per il dettaglio del treno
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -- Apre il dettaglio del treno cliccato
				if (activity instanceof TreniActivity) {
					// The intent carries the tapped row's train and station codes, and sends
					// codiceTrenoLungo as an empty string.
					Intent intent = new Intent(activity, DetailTrenoActivity.class);
					intent.putExtra("codiceTreno", result.getTrainCode());
					intent.putExtra("codiceStazione",result.getStationCode());
					intent.putExtra("codiceTrenoLungo", "");
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.fade_in, R.anim.nothing);
				}
				else if(activity instanceof WidgetConfig)
				{
					// nessuna azione dalla configurazione del widget
				}
			}
			
		});
		
		// Aggiunge i dati ai componenti
		holder.codeView.setText(result.getTrainCode());
		holder.descriptionView.setText(result.getTrainDescription());
		
		return view;
	}


}
