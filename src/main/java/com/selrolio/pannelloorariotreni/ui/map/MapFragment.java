/*
 * Shows railway stations as markers on a Google map and opens a station's detail screen when the
 * user taps a marker's info window. The nationwide list loads once the map is ready. showRegion
 * swaps it for one region's list and zooms to that region. Typed text then filters the markers
 * from whichever list was loaded last. The map, the stations table and regionName are shared by
 * all of these paths: onCreateView creates the table and asks for the map, and onMapReady stores
 * the map and loads the nationwide list. handleBackPressed undoes an active search first, then the
 * region view.
 */
package com.selrolio.pannelloorariotreni.ui.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.EmptyFragment;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.StazioneActivity;
import com.selrolio.pannelloorariotreni.Station;
import com.selrolio.pannelloorariotreni.StationPickerFragment;
import com.selrolio.pannelloorariotreni.favorites.FavoritesActivity;
import com.selrolio.pannelloorariotreni.ui.search.HomeTabFragment;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends HomeTabFragment implements OnMapReadyCallback {
    private MapView mapView;
    private RelativeLayout bottomPanel;
    private ImageView locationButton;
    private EditText searchField;
    private View rootView;
    private StationPickerFragment stationList;
    private GoogleMap map;
    private EmptyFragment favorites;
    /**
     * Filled by populateRegions in onActivityCreated; moveToRegion searches it by name.
     */
    private ArrayList<Region> regions = new ArrayList<Region>();
    /**
     * Keyed by the long station name, so a later record with the same name replaces the earlier
     * one. Created in onCreateView before mapView.getMapAsync(this), so it exists before onMapReady fills it.
     */
    private Map<String, Station> stations;

    private boolean regionSelected = false;
    private boolean searchActive = false;
    /**
     * Set when the national list cannot be opened, read or parsed. onViewCreated then retries loadStations
     * once and clears the flag.
     */
    private boolean loadFailed;
    private String regionName;

    /**
     * Reads the nationwide raw resource, adds a railway-icon marker per usable record and stores
     * its Station under the long name; needs map already set, so it is first called from
     * onMapReady.
     */
    private void loadStations() {
        String line;

        StringBuilder buf = new StringBuilder("");

        try {
            InputStream in = getResources().openRawResource(R.raw.stazioni);

            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
            reader.close();

            String jsonString = buf.toString();
            // Empty fields are not valid JSON, so they are filled with null
            jsonString = jsonString.replaceAll(",,,", ",null,null,");
            // Runs after the triple pass, so ",,,," becomes ",null,null,," and then
            // ",null,null,null,"; the order matters because the two-comma pass alone would leave
            // ",null,,".
            jsonString = jsonString.replaceAll(",,", ",null,");
            // The whole resource must be one JSON array of objects; a parse failure here lands in
            // the outer catch and sets loadFailed.
            JSONArray array = new JSONArray(jsonString);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject o = array.getJSONObject(i);
                // Sits outside the per-record try, so a record without a localita object ends the
                // whole loop in the outer catch, keeping only the markers already added.
                JSONObject localita = o.getJSONObject("localita");
                try {
                    // Records whose label is empty or reads as the text null are skipped,
                    // including fields filled with null above.
                    if (localita.getString("label").contentEquals("null") || localita.getString("label").isEmpty())
                        continue;
                    String nomeStazione = localita.getString("nomeLungo");
                    String codiceStazione = o.getString("codiceStazione");
                    // Coordinates are read as strings and then parsed, so a value that is not a
                    // number drops just this record through the inner catch.
                    double lat = Double.parseDouble(o.getString("lat"));
                    double lng = Double.parseDouble(o.getString("lon"));
                    Station s = new Station(nomeStazione, codiceStazione, lat, lng);

                    MarkerOptions options = new MarkerOptions();
                    double markerLat = Double.parseDouble(o.getString("lat"));
                    double markerLng = 0;
                    try {
                        markerLng = Double.parseDouble(o.getString("lon"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    options.position(new LatLng(markerLat, markerLng));
                    // The nationwide view uses the railway icon; region and filter markers use the
                    // train icon.
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.railway));
                    // The title must equal the stations key, because the info-window listener
                    // looks the Station up by marker title.
                    options.title(localita.getString("nomeLungo"));
                    map.addMarker(options);
                    // Runs after map.addMarker, so a station enters the table only if map.addMarker did not throw.
                    stations.put(localita.getString("nomeLungo"), s);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
        }
    }

    /**
     * Loads one region's raw resource in the same format as the nationwide list, with train icons
     * and no label filter.
     */
    private void loadRegion(String region) {
        // Stored first so onTextChanged can reload this region when the query becomes short again.
        this.regionName = region;
        String line;
        StringBuilder buf = new StringBuilder("");
        try {
            // Resolves the raw resource from the lowercased region name, e.g. "Lazio" gives
            // raw/lazio. An unknown name gives 0, and openRawResource then throws into the final
            // catch before map.clear, so the map is left as it was. A null regionName fails the
            // same way in toLowerCase.
            int id = getResources().
                    getIdentifier(region.toLowerCase(), "raw", getActivity().getPackageName());
            InputStream in = getResources().openRawResource(id);
            // The region's markers replace those on the map, so reloading it does not stack them.
            map.clear();
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
            reader.close();

            String jsonString = buf.toString();
            jsonString = jsonString.replaceAll(",,,", ",null,null,");
            jsonString = jsonString.replaceAll(",,", ",null,");
            JSONArray array = new JSONArray(jsonString);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject o = array.getJSONObject(i);
                // As in loadStations, a missing localita object ends the loop, while other
                // per-record errors only skip that record.
                JSONObject localita = o.getJSONObject("localita");
                try {
                    String nomeStazione = localita.getString("nomeLungo");
                    String codiceStazione = o.getString("codiceStazione");
                    double lat = Double.parseDouble(o.getString("lat"));
                    double lng = Double.parseDouble(o.getString("lon"));
                    Station s = new Station(nomeStazione, codiceStazione, lat, lng);
                    MarkerOptions options = new MarkerOptions();
                    double markerLat = Double.parseDouble(o.getString("lat"));
                    double markerLng = Double.parseDouble(o.getString("lon"));
                    options.position(new LatLng(markerLat, markerLng));
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.train));
                    options.title(localita.getString("nomeLungo"));
                    map.addMarker(options);
                    stations.put(localita.getString("nomeLungo"), s);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Redraws markers only from the stations table, not from the raw files, so it searches the set
     * that was loaded last. It uses a case-insensitive substring match, so an empty query redraws
     * every stored station.
     */
    private void filterStations() {
        if (map == null)
            return;
        map.clear();
        String query = searchField.getText().toString();
        // Copied to a list for index access; the HashMap's iteration order is unspecified.
        ArrayList<Station> candidates = new ArrayList<>(stations.values());
        int counter = 0;
        int lastIdx = -1;
        for (int i = 0; i < candidates.size(); i++) {


            if (!candidates.get(i).getName().toLowerCase().contains(query.toLowerCase()))
                continue;
            counter += 1;
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(candidates.get(i).getLatitude(), candidates.get(i).getLongitude()));
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.train));
            options.title(candidates.get(i).getName());
            map.addMarker(options);

            // Keeps the index of the first match, which is the only one when counter ends at 1;
            // e.g. "roma" matching two stations gives counter 2 and no camera move.
            if (counter == 1) {
                lastIdx = i;
            }

        }
        // A single match gets the camera moved onto it
        if (counter == 1) {
            try {
                LatLng target = new LatLng(candidates.get(lastIdx).getLatitude(), candidates.get(lastIdx).getLongitude());
                // Zooms to level 9 over 1000 ms.
                map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(target, 9), 1000, null);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Animates the camera to the first region whose name matches, ignoring case; an unknown name
     * leaves the camera where it is.
     */
    private void moveToRegion(String regionName) {
        boolean found = false;
        for (int i = 0; i < regions.size() && !found; i++) {
            if (regions.get(i).getName().equalsIgnoreCase(regionName)) {
                map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(new LatLng(regions.get(i).getLatitude(),
                                regions.get(i).getLongitude()), (float) regions.get(i).getZoom()), 1000, null);
                found = true;
            }
        }
    }


    /**
     * When fine location is already granted it enables the my-location layer at once; otherwise
     * onRequestPermissionsResult finishes the job after the prompt.
     */
    private void enableLocation() {
        int fineLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED)
            map.setMyLocationEnabled(true);
        else {
            String[] permissionList = {Manifest.permission.ACCESS_FINE_LOCATION};
            // 10001 must equal the request code tested in onRequestPermissionsResult.
            requestPermissions(permissionList, 10001);
        }
    }

    /**
     * Names match the lowercase raw resource names, because showRegion passes the same name to
     * loadRegion and moveToRegion; the last value is the camera zoom.
     */
    private void populateRegions() {
        regions.add(new Region("abruzzo", 42.36666166373274, 13.82080078125, 8));
        regions.add(new Region("basilicata", 40.5264467, 16.3196274, 8));
        regions.add(new Region("bolzanoprovincia", 46.49082901981415, 11.71417236328125, 8));
        regions.add(new Region("calabria", 39.104488809440475, 16.622314453125, 8));
        regions.add(new Region("campania", 40.77638178482896, 14.798583984375, 8));
        regions.add(new Region("emiliaromagna", 44.53959000445632, 11.3323974609375, 8));
        regions.add(new Region("friuliveneziagiulia", 45.706179285330855, 13.07098388671875, 8));
        regions.add(new Region("lazio", 41.898188430430444, 12.83203125, 8));
        regions.add(new Region("liguria", 44.3167917, 8.3964938, 8));
        regions.add(new Region("lombardia", 45.4790671, 9.8452433, 8));
        regions.add(new Region("marche", 43.31318813919643, 13.5076904296875, 8));
        regions.add(new Region("molise", 41.6308147, 14.4936511, 8));
        regions.add(new Region("piemonte", 45.0522366, 7.5153885, 8));
        regions.add(new Region("puglia", 41.0897022054374, 16.32293701171875, 7.5));
        regions.add(new Region("sardegna", 40.1208752, 9.0128926, 8));
        regions.add(new Region("sicilia", 37.5999938, 14.0153557, 8));
        regions.add(new Region("toscana", 43.520671902437606, 10.6951904296875, 7.8));
        regions.add(new Region("trentoprovincia", 46.0696924, 11.1210886, 8.5));
        regions.add(new Region("umbria", 42.938004, 12.6216211, 8));
        regions.add(new Region("valledaosta", 45.7388878, 7.4261866, 8));
        regions.add(new Region("veneto", 45.7623333, 11.690976, 8));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApplicationClass application = (ApplicationClass) getActivity().getApplication();
        application.getTracker(ApplicationClass.TrackerId.APP_TRACKER);

        // Runs once the activity exists, so moveToRegion has its list before any region is shown.
        populateRegions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Message", "oncreate");
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Starts at zoom 5.3 without moving the target; handleBackPressed later returns to this
        // zoom.
        map.moveCamera(CameraUpdateFactory.zoomTo(5.3f));
        // Looks up the Station by the marker's title, passes it as the parcelable "stazione"
        // inside the "bundle" extra to StazioneActivity, and fades the transition.
        map.setOnInfoWindowClickListener(marker -> {
            marker.hideInfoWindow();
            String title = marker.getTitle();
            Station s = stations.get(title);
            Bundle bundle = new Bundle();
            bundle.putParcelable("stazione", s);
            Intent intent = new Intent(getActivity().getApplicationContext(), StazioneActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        // Loaded here because marker creation needs the map that has just arrived.
        loadStations();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map_layout, container, false);
        stations  = new HashMap<String, Station>();

        mapView = rootView.findViewById(R.id.mapView);
        // MapView needs the host's lifecycle calls forwarded; onResume and onStop forward theirs
        // below.
        mapView.onCreate(savedInstanceState);
        // Initialises the Maps SDK so that BitmapDescriptorFactory can be used when markers are
        // built.
        MapsInitializer.initialize(getActivity());
        mapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The favorites item returns true, the search item falls through to return false, and any
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.effettua_ricerca:
                favorites.createContent();
                break;

            case R.id.favorite_trains:
                startActivity(new Intent(getActivity(), FavoritesActivity.class));
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
        return false;
    }

    /**
     * The order matters: both the table and the map are emptied, then the region's markers and
     * Station objects are loaded, and only then does the camera move. Clearing afterwards would
     * wipe the new markers.
     */
    public void showRegion(String name) {
        stations.clear();
        regionSelected = true;
        this.map.clear();
        loadRegion(name);
        moveToRegion(name);

        bottomPanel.setVisibility(View.VISIBLE);
        // Places the panel one full height below its resting spot before it is animated up to 0,
        // so it slides in instead of appearing in place.
        bottomPanel.setTranslationY(bottomPanel.getHeight());

        AnimationBuilder animator = ViewAnimator.animate(bottomPanel);
        animator.translationY(bottomPanel.getHeight(), 0.0f);
        animator.duration(350L);
        animator.startDelay(150L);
        animator.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, which matches the single permission that enableLocation
        // requests.
        if (requestCode == 10001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Returns early when map is not ready yet, or when neither fine nor coarse location is held.
            if (this.map == null
                    || ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                    return;
            }
            map.setMyLocationEnabled(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retries the nationwide load once if an earlier attempt failed, and clears the flag first
        // so it does not loop.
        if (loadFailed) {
            loadFailed = false;
            loadStations();
        }
        getChildFragmentManager();
        FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();
        // Keeps a reference to the picker so handleBackPressed can reset its spinner.
        transaction.replace(R.id.station_picker_container, stationList = new StationPickerFragment());
        transaction.commit();
        // showRegion and handleBackPressed animate this panel, so it must be found before either
        // runs.
        bottomPanel = rootView.findViewById(R.id.train_search_panel);
        locationButton = rootView.findViewById(R.id.location_button);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enableLocation();
            }
        });
        searchField = view.findViewById(R.id.station_input);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering starts at four characters, e.g. "roma"; a shorter query such as "rom"
                // reloads the current region's full marker set instead. With no region shown, that
                // reload fails in loadRegion and leaves the map unchanged.
                if (s.length() > 3) {
                    filterStations();
                } else {
                    loadRegion(regionName);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Pressing search marks the search as active, so the first back press clears it. It also
        // hides the keyboard and filters immediately.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchActive = true;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                filterStations();
                return true;
            }
            return false;
        });
    }

    /**
     * Returns true when the back press was consumed: first by clearing an active search, then by
     * leaving the region view; otherwise false.
     */
    public boolean handleBackPressed() {
        if (searchActive) {
            searchActive = false;
            // The text change fires onTextChanged, which reloads the region. filterStations with
            // the now-empty query then redraws every stored station.
            searchField.setText("");
            filterStations();
            return true;
        }
        if (regionSelected) {
            // Resets the picker so it no longer shows the region being left.
            stationList.resetSpinner();
            // Also fires onTextChanged, reloading the region before map.clear() and loadStations run.
            searchField.setText("");
            map.clear();
            loadStations();

            // Same 5.3f as passed in onMapReady.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.470387, 12.903759), 5.3f), 1000, null);

            regionSelected = false;

            AnimationBuilder animator = ViewAnimator.animate(bottomPanel);
            // Slides the panel down by its own height, the reverse of the entry animation in
            // showRegion.
            animator.translationY(0.0f, bottomPanel.getHeight());
            animator.duration(350L);
            animator.startDelay(300L);
            animator.start();
            return true;
        }
        return false;
    }
}
