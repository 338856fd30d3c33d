/*
 * Builds one row for a train or a train's stop from a StopInfo, for a LinearLayout whose current
 * child count sets the animation length. The constructor stores the train and listener, inflates
 * train_row through initViews and fills the texts. It then picks indicator and bar colours: status
 * 0 is treated as a departure coloured by the category found in id, and any other status as a stop
 * coloured yellow or grey. Row and alarm taps go to the TrainRowListener, and the row finally
 * slides in from the right; the context must be an Activity.
 */
package com.selrolio.pannelloorariotreni;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A single departure row built in one pass from a StopInfo. Colours, visibility and click
 * handlers are set only at construction and never applied again.
 */
public class TrainRowView extends RelativeLayout {

    private StopInfo train;
    private TextView trainNameView;
    private TextView viaView;
    private TextView destinationView;
    private TextView delayView;
    private TextView departureView;
    private ImageView alarmButton;

    /**
     * indicator is the coloured dot; leftBar and rightBar are the segments beside it, hidden for a
     * pinned or a suppressed entry respectively.
     */
    private View indicator, leftBar, rightBar;
    private ImageView statusIcon;
    private RelativeLayout rootView;
    private TrainRowListener listener;

    /**
     * onRowClick is wired only when status is 0, and onAlarmClick only when status is 0 and
     * position is -1.
     */
    public interface TrainRowListener {
        void onRowClick(StopInfo train);
        void onAlarmClick(StopInfo train);
    }

    public TrainRowView(Context context, StopInfo train, int position, String id, LinearLayout linearLayout, TrainRowListener listener) {
        super(context);
        // train must be set before initViews, which reads its status to decide whether the row is
        // clickable.
        this.train = train;
        this.listener = listener;

        initViews();

        // getTrainNumber2 reads the trainNumber field, while getTrainNumber returns track instead;
        // for stops this field holds the name set through setStationName.
        trainNameView.setText(train.getTrainNumber2());
        departureView.setText(train.getDepartureTime());
        delayView.setText(train.getDelay());
        destinationView.setText(train.getDestinationStation());
        viaView.setText(train.getViaStation());



        if (train.getStatus() == 0) {
            // Position -1 selects the alarm-button variant with yellow bars; any other position
            // gets category colours and no alarm button.
            if (position != -1) {
                alarmButton.setVisibility(GONE);
                alarmButton.setOnClickListener(null);


                // Substring checks run in the order FR, REG, FA, else white, e.g. id "REG 1234"
                // gives a red dot and red bars.
                if (id.contains("FR")) {
                    indicator.setBackgroundResource(R.drawable.circle_green);

                    // A delay of "N/A" (in any case) on a highlighted entry turns only the right
                    // bar yellow; the left bar keeps the category colour.
                    if (train.getDelay().equalsIgnoreCase("N/A") && train.isHighlighted())
                        rightBar.setBackgroundColor(getResources().getColor(R.color.departureYellowBackgroundColor));
                    else
                        rightBar.setBackgroundColor(getResources().getColor(R.color.departureGreenBackgroundColor));
                    leftBar.setBackgroundColor(getResources().getColor(R.color.departureGreenBackgroundColor));
                } else if (id.contains("REG")) {
                    indicator.setBackgroundResource(R.drawable.circle_red);

                    if (train.getDelay().equalsIgnoreCase("N/A") && train.isHighlighted())
                        rightBar.setBackgroundColor(getResources().getColor(R.color.departureYellowBackgroundColor));
                    else
                        rightBar.setBackgroundColor(getResources().getColor(R.color.departureRedBackgroundColor));
                    leftBar.setBackgroundColor(getResources().getColor(R.color.departureRedBackgroundColor));
                } else if (id.contains("FA")) {
                    indicator.setBackgroundResource(R.drawable.circle_blue);

                    if (train.getDelay().equalsIgnoreCase("N/A") && train.isHighlighted())
                        rightBar.setBackgroundColor(getResources().getColor(R.color.departureYellowBackgroundColor));
                    else
                        rightBar.setBackgroundColor(getResources().getColor(R.color.departureBlueBackgroundColor));
                    leftBar.setBackgroundColor(getResources().getColor(R.color.departureBlueBackgroundColor));
                } else {
                    indicator.setBackgroundResource(R.drawable.circle_white);
                    // In the white case the same condition sets nothing, so the right bar keeps
                    // the colour from the layout.
                    if (train.getDelay().equalsIgnoreCase("N/A") && train.isHighlighted()){
                    }
                    else
                        rightBar.setBackgroundColor(getResources().getColor(R.color.departureWhiteBackgroundColor));
                    leftBar.setBackgroundColor(getResources().getColor(R.color.departureWhiteBackgroundColor));
                }
            } else {
                alarmButton.setVisibility(VISIBLE);
                alarmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        listener.onAlarmClick(train);
                    }
                });
                rightBar.setBackgroundColor(getResources().getColor(R.color.departureYellowBackgroundColor));
                leftBar.setBackgroundColor(getResources().getColor(R.color.departureYellowBackgroundColor));
            }

            // Highlighted entries get a bold name; pinned hides the alarm button and left bar,
            // suppressed hides the right bar, and both can apply to the same row.
            if (train.isHighlighted())
                trainNameView.setTypeface(Typeface.DEFAULT_BOLD);
            if (train.isPinned()) {
                alarmButton.setVisibility(GONE);
                leftBar.setVisibility(GONE);
            }

            if (train.isSuppressed())
                rightBar.setVisibility(GONE);
        } else {
            // Stop rows hide the status icon, while departure rows leave it as the layout sets it.
            statusIcon.setVisibility(GONE);

            // Here pinned wins: a stop that is both pinned and suppressed hides only the left bar.
            if (train.isPinned())
                leftBar.setVisibility(GONE);
            else if (train.isSuppressed())
                rightBar.setVisibility(GONE);

            // In this branch bold goes to position 1, rather than to highlighted entries as in the
            // departure branch.
            if (position == 1)
                trainNameView.setTypeface(Typeface.DEFAULT_BOLD);

            // secondary is the flag StopInfo.isReached returns; such stops get a grey dot and grey
            // bars, and all other stops get yellow.
            if (train.isSecondary()) {
                alarmButton.setVisibility(GONE);
                indicator.setBackgroundResource(R.drawable.circle_grey);
                rightBar.setBackgroundColor(getResources().getColor(R.color.secondary_stop_bar));
                leftBar.setBackgroundColor(getResources().getColor(R.color.secondary_stop_bar));
            } else {
                alarmButton.setVisibility(GONE);
                indicator.setBackgroundResource(R.drawable.indicator_yellow);
                rightBar.setBackgroundColor(getResources().getColor(R.color.departureYellowBackgroundColor));
                leftBar.setBackgroundColor(getResources().getColor(R.color.departureYellowBackgroundColor));
            }
        }

        // Screen width comes from the activity's window, so getContext() must be an Activity or
        // the cast throws.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // Starts at twice the screen width; the duration is 200 ms per child that linearLayout
        // holds at construction, plus 500, so 3 children give 1100 ms and later rows arrive later.
        ObjectAnimator rowAnimator = ObjectAnimator.ofFloat(rootView, "translationX", width * 2, 0);
        rowAnimator.setInterpolator(new AccelerateInterpolator());
        rowAnimator.setDuration((200) * linearLayout.getChildCount() + 500);
        rowAnimator.start();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so rootView is the whole row
        // and the animation moves all of it.
        rootView = (RelativeLayout) layoutInflater.inflate(
                R.layout.train_row, this, true);

        leftBar = rootView.findViewById(R.id.leftBar);
        rightBar = rootView.findViewById(R.id.rightBar);
        indicator = rootView.findViewById(R.id.indicator3);
        statusIcon = rootView.findViewById(R.id.statusIcon);
        trainNameView = rootView.findViewById(R.id.trainNumberView);
        departureView = rootView.findViewById(R.id.platformView);
        delayView = rootView.findViewById(R.id.delayView);
        destinationView = rootView.findViewById(R.id.destinationView);
        viaView = rootView.findViewById(R.id.viaView);
        alarmButton = rootView.findViewById(R.id.alarmButton);

        // Only status-0 rows are clickable; stop rows get no row listener.
        if (train.getStatus() == 0)
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    listener.onRowClick(train);
                }
            });
    }


}
