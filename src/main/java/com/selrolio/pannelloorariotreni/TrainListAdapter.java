/*
 * Binds TrainInfo rows for a StazioneActivity list: each row shows train number, scheduled time,
 * delay, end station and scheduled and actual platforms. The delay badge is tinted by the size of
 * the delay, and the number badge is coloured by train category. A ViewHolder kept in the row's
 * tag avoids repeated findViewById calls, and maxPosition records the furthest position shown so
 * that rows slide in only the first time they scroll into view. Tapping a row passes its position
 * and item to the activity's showUpdateDialog, and the constructor casts the context to
 * StazioneActivity.
 */
package com.selrolio.pannelloorariotreni;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class TrainListAdapter extends ArrayAdapter<TrainInfo> {
    int itemLayoutId;
    /**
     * When this is 1, the end-station label reads "Origine"; other values keep the label from the
     * layout.
     */
    int viewMode;
    ArrayList<TrainInfo> items;
    LayoutInflater inflater;

    String inflaterServiceName = Context.LAYOUT_INFLATER_SERVICE;
    /**
     * Highest position bound so far; it starts at 0.
     */
    private int maxPosition;
    private StazioneActivity activity;

    public TrainListAdapter(Context context, int itemLayout, ArrayList<TrainInfo> items,int viewMode) {
        super(context, itemLayout, items);
        activity=(StazioneActivity) context;
        this.itemLayoutId = itemLayout;
        this.items = items;
        this.viewMode=viewMode;

        inflater = (LayoutInflater) context.getSystemService(inflaterServiceName);
    }

    /**
     * Returns true only when position passes the previous maximum. For example, after positions 0
     * to 4 were shown, 5 returns true but scrolling back to 3 returns false.
     */
    private boolean advanceMaxPosition(int position) {
        if (position > maxPosition) {
            maxPosition = position;
            return true;
        }

        return false;
    }

    @Override
    public TrainInfo getItem(int i) {
        // Reads from the list passed to the constructor, which is the same list the superclass was
        // given.
        return items.get(i);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder wrapper;
        View row = convertView;
        boolean needNewView = advanceMaxPosition(position);

        final TrainInfo item = getItem(position);

        // A freshly inflated row is always animated, which covers position 0, since
        // advanceMaxPosition never returns true for it.
        if (row == null) {
            row = inflater.inflate(itemLayoutId, null);
            needNewView = true;
            wrapper = new ViewHolder();
            wrapper.trainNumberView = row.findViewById(R.id.compNumeroTreno);
            wrapper.statusBar = row.findViewById(R.id.barraStatus);
            wrapper.timeView = row.findViewById(R.id.orarioPartenza);
            wrapper.delayView = row.findViewById(R.id.ritardo);
            wrapper.endStationLabel = row.findViewById(R.id.destinationLabel);
            wrapper.endStationView = row.findViewById(R.id.trackView);
            wrapper.scheduledPlatformView = row.findViewById(R.id.binarioProgrammato);
            wrapper.actualPlatformView = row.findViewById(R.id.binarioEffettivo);
            wrapper.rowContainer = row.findViewById(R.id.rowContainer);
            row.setTag(wrapper);
        }
        else
            wrapper = (ViewHolder) row.getTag();

        // The listener is set again on each bind, so a recycled row reports its current position
        // and item, not the ones it was first built for.
        wrapper.rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showUpdateDialog(position,item);
            }
        });


        wrapper.trainNumberView.setText(item.getFullTrainNumber());
        wrapper.timeView.setText(item.getScheduledTime());
        wrapper.delayView.setText(item.getDelay());
        // getDelay must be "N/A" or an integer string, otherwise parseInt throws. "N/A"
        // becomes -1. Values below 6 use the not-delayed colour, 6 to 20 use delayed, and anything
        // above 20 uses big-delay, e.g. "12" gives delayed.
        int delay = Integer.parseInt(item.getDelay().replace("N/A","-1"));
        // A negative value (from "N/A") and values from 0 to 5 both get the not-delayed tint.
        if(delay<0)
        {
            ViewCompat.setBackgroundTintList(wrapper.delayView, ColorStateList.valueOf(activity.getResources().getColor(R.color.colorTextNotDelayed)));
        }
        else if(delay<=5)
        {
            ViewCompat.setBackgroundTintList(wrapper.delayView, ColorStateList.valueOf(activity.getResources().getColor(R.color.colorTextNotDelayed)));
        }
        else if(delay<=20)
        {
            ViewCompat.setBackgroundTintList(wrapper.delayView, ColorStateList.valueOf(activity.getResources().getColor(R.color.colorTextDelayed)));
        }
        else
        {
            ViewCompat.setBackgroundTintList(wrapper.delayView, ColorStateList.valueOf(activity.getResources().getColor(R.color.colorTextBigDelayed)));
        }
        if(viewMode==1) {
            wrapper.endStationLabel.setText("Origine");
        }
        wrapper.endStationView.setText(item.getEndStation());
        // Selecting the TextView lets a marquee ellipsize scroll long station names, if the layout
        // sets one.
        wrapper.endStationView.setSelected(true);
        wrapper.scheduledPlatformView.setText(item.getScheduledPlatform());
        wrapper.actualPlatformView.setText(item.getActualPlatform());
        //ora coloriamo il numero treno
        if(item.getFullTrainNumber().contains("FR")){
            wrapper.trainNumberView.setBackgroundResource(R.drawable.badge_green);
        }
        else if(item.getFullTrainNumber().contains("REG")){
            wrapper.trainNumberView.setBackgroundResource(R.drawable.badge_red);
        }
        else if(item.getFullTrainNumber().contains("FA")){
            wrapper.trainNumberView.setBackgroundResource(R.drawable.badge_blue);
        }
        else {
            wrapper.trainNumberView.setBackgroundResource(R.drawable.badge_black);
        }

        // The status bar is hidden on every row in this adapter.
        wrapper.statusBar.setVisibility(View.GONE);

        Log.d("anim", "pos: " + position + " animated " + needNewView);
        if (needNewView) {
            // Slides the row up from 500 px below its place to 0 over 500 ms, decelerating.
            ObjectAnimator rowAnimator = ObjectAnimator.ofFloat(row, "translationY", 500,0);
            rowAnimator.setInterpolator(new DecelerateInterpolator());
            rowAnimator.setDuration(500);
            rowAnimator.start();
        }

        return row;
    }


    private static class ViewHolder {
        public TextView trainNumberView;
        public TextView timeView;
        public TextView delayView;
        public TextView scheduledPlatformView;
        public TextView actualPlatformView;
        public TextView endStationView;
        public RelativeLayout rowContainer;
        public TextView endStationLabel;
        public RelativeLayout statusBar;

    }




}
