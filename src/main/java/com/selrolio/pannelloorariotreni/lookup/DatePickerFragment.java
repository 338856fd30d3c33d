package com.selrolio.pannelloorariotreni.lookup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog that picks a date, starting from today.
 *
 */
public class DatePickerFragment extends androidx.fragment.app.DialogFragment
                            implements DatePickerDialog.OnDateSetListener {

    // Use this instance of the interface to deliver action events
    private DateSelectionListener listener;

    /**
     * month is zero-based as DatePicker delivers it, so March arrives as 2, and it is passed on
     * unchanged. The pick is dropped if no listener was set.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (listener != null) {
            listener.onDateSelected(year, month, day);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog opens on today's date in the device's default time zone.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Must be called before the user picks a date, or the selection goes nowhere.
     */
    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    // Interface to notify the caller when a date is selected
    public interface DateSelectionListener {
        void onDateSelected(int year, int month, int day);
    }
}
