/*
 * Region picker shown inside a map fragment: a button toggles a spinner filled from the
 * regions_array resource, and choosing any entry except the first tells the parent MapFragment to
 * show that region. spinnerVisible mirrors the spinner's visibility so that each click flips it,
 * and resetSpinner returns both to the hidden, first-entry state. The views are bound in
 * onCreateView, so resetSpinner only works after it has run.
 */
package com.selrolio.pannelloorariotreni;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.ui.map.MapFragment;
import com.selrolio.pannelloorariotreni.ui.search.HomeTabFragment;

public class StationPickerFragment extends HomeTabFragment implements AdapterView.OnItemSelectedListener {

    private Button toggleButton;
    private Spinner stationSpinner;
    /**
     * Records whether the toggle last showed the spinner; it starts false, and only the toggle and
     * resetSpinner change it.
     */
    private boolean spinnerVisible = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_station_picker, container, false);

        toggleButton = v.findViewById(R.id.buttonToggleStationSpinner);
        stationSpinner = v.findViewById(R.id.stationSpinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.regions_array, R.layout.spinner_item);
        // The closed spinner uses spinner_item, and the opened list uses myspinnerdropdownitem.
        adapter.setDropDownViewResource(R.layout.myspinnerdropdownitem);
        stationSpinner.setAdapter(adapter);

        stationSpinner.setOnItemSelectedListener(this);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!spinnerVisible) {
                    stationSpinner.setVisibility(View.VISIBLE);
                    spinnerVisible = true;
                } else {
                    stationSpinner.setVisibility(View.GONE);
                    spinnerVisible = false;
                }
            }
        });

        return v;
    }

    /**
     * Restyles the selected view (child 0 of the spinner) in black at spinnerTextSize; the unit is
     * pixels because getDimension already returns pixels.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
        ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.spinnerTextSize));

        String itemSelected = (String) parent.getItemAtPosition(position);
        // Strips all whitespace, e.g. a label "Nord Ovest" becomes "NordOvest", and that form is
        // what showRegion receives.
        itemSelected = itemSelected.replaceAll("\\s+", "");

        // Position 0 never reaches the map, so the spinner's initial selection and resetSpinner's
        // setSelection(0) leave the map unchanged.
        if (position != 0) {
            // The parent must be a MapFragment or null; any other parent makes this cast throw
            // ClassCastException.
            MapFragment fr = (MapFragment) getParentFragment();
            if (fr != null)
                fr.showRegion(itemSelected);
        }
    }

    public void resetSpinner() {
        stationSpinner.setSelection(0);
        stationSpinner.setVisibility(View.GONE);
        spinnerVisible = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
