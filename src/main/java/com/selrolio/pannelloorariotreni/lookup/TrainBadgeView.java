/*
 * Builds a small badge for one vehicle. It inflates its layout into itself, shows the train
 * number, picks a category label and colour from the vehicle's status and delay text, and wires a
 * click to the activity's train search. The context must be a TreniActivity, and the vehicle's
 * status must be non-null, since the checks in the category chain read it.
 */
package com.selrolio.pannelloorariotreni.lookup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.TreniActivity;
import com.selrolio.pannelloorariotreni.model.Vehicle;

import java.util.Locale;

/**
 * Badge showing a train's number and its category (FR, FB etc.) with a colour bar.
 * When the train number is known, clicking it searches the train by that number.
 */
public class TrainBadgeView extends RelativeLayout {
	private TextView nameView, categoryView;
	TreniActivity activity;


	private RelativeLayout root;
	private ImageView colorBar;

	@SuppressLint("DefaultLocale")
	public TrainBadgeView(Context context, Vehicle vehicle) {
		super(context);

		activity = (TreniActivity) context;
		// Must run before any setter below, because the child view fields stay null until the
		// layout is inflated.
		initViews();
		nameView.setText(vehicle.getTrainNumber());

		// A null delay is replaced with an empty string on the vehicle object itself, so the
		// contains checks below cannot throw.
		if(vehicle.getDelay() == null)
			vehicle.setDelay("");


		// Branches are tried in order and the first match wins. For example, a status containing
		// both frecciarossa and reg is labelled FR. Some branches also match on numbers found in
		// the delay text.
		if(vehicle.getStatus().toLowerCase(Locale.ITALY).contains("frecciarossa"))
		{
			categoryView.setText("FR");
			categoryView.setTextColor(getResources().getColor(R.color.rosso));

			colorBar.setBackgroundColor(getResources().getColor(R.color.rosso));
		}
		else if(vehicle.getStatus().toLowerCase(Locale.ITALY).contains("frecciargento") || vehicle.getStatus().contains("Frecciargento"))
		{categoryView.setText("FA");
		categoryView.setTextColor(getResources().getColor(R.color.blu));

		colorBar.setBackgroundColor(getResources().getColor(R.color.blu));

		}
		else if(vehicle.getStatus().toLowerCase(Locale.ITALY).contains("frecciabianca") || vehicle.getStatus().contains("Frecciabianca"))
		{
			categoryView.setText("FB");
			categoryView.setTextColor(getResources().getColor(R.color.blu));

			colorBar.setBackgroundColor(getResources().getColor(R.color.blu));
		}
		else if(vehicle.getStatus().toLowerCase(Locale.ITALY).contains("intercity") || vehicle.getStatus().contains("IC") || vehicle.getStatus().contains("intercity") || vehicle.getDelay().contains("204") || vehicle.getDelay().contains("214") )
		{
			categoryView.setText("IC");
			categoryView.setTextColor(getResources().getColor(R.color.blu));

			colorBar.setBackgroundColor(getResources().getColor(R.color.blu));
		}
		else if(vehicle.getStatus().toLowerCase(Locale.ITALY).contains("reg") || vehicle.getStatus().contains("Reg") || vehicle.getStatus().contains("REG") || vehicle.getDelay().contains("197") || vehicle.getDelay().contains("235") || vehicle.getDelay().contains("214") || vehicle.getDelay().contains("null"))
		{

			categoryView.setText("REG");
			categoryView.setTextColor(getResources().getColor(R.color.arancione));

			colorBar.setBackgroundColor(getResources().getColor(R.color.arancione));
		}

		else if(vehicle.getDelay().contains("205") || vehicle.getDelay().contains("235") || vehicle.getDelay().contains("214"))
		{
			categoryView.setText("EC");
			categoryView.setTextColor(getResources().getColor(R.color.verdeScuro));

			colorBar.setBackgroundColor(getResources().getColor(R.color.verdeScuro));
		}
		else
			{ categoryView.setText(vehicle.getStatus());
				categoryView.setMaxLines(2);
			}


		// Without a train number the badge is not clickable and its colour bar is hidden.
		if(vehicle.getTrainNumber() != null && !vehicle.getTrainNumber().isEmpty())
		{
		root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.searchTrainByCode(vehicle.getTrainNumber());
				
			}
		});
		}
		else
		{
			colorBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflating with attachToRoot true returns the parent passed in, so root is this badge itself
	 * and the cast to RelativeLayout holds.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root =(RelativeLayout) inflater.inflate(R.layout.train_badge_view, this, true);

		nameView = root.findViewById(R.id.name);
		categoryView = root.findViewById(R.id.category);
		colorBar = root.findViewById(R.id.color_bar);

	}





}
