/*
 * Tests the map page, which is bar item 1 of the home screen. openMapTab() stores the tutorial
 * flag, selects the page, idles, and keeps the MapFragment. It then takes the GoogleMap from the
 * map view's getMapAsync callback into map, so the tests assume that callback has already run.
 * Tests use the page's spinner, search field, location button and the back key, then read markers
 * and camera position back from map. idle() moves the looper clock by 100 ms so posted and
 * short-delayed work has run before each check.
 */
package com.selrolio.pannelloorariotreni.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.StazioneActivity;
import com.selrolio.pannelloorariotreni.Station;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 19: the map tab of the home screen, opened through MainNewActivity's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    private MainNewActivity home;
    private MapFragment mapFragment;
    private GoogleMap map;

    @Before
    public void openMapTab() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(PreferenceStore.KEY_TUTORIAL, true);
        home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        idle();
        // If several MapFragments were attached, the last one is kept. If none is, mapFragment
        // stays null and the next line throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) mapFragment = (MapFragment) f;
        }
        ((MapView) mapFragment.getView().findViewById(R.id.mapView)).getMapAsync(m -> map = m);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Sorting makes comparisons independent of the order markers were added. Duplicates are kept,
     * so a station shown twice would fail the exact list checks.
     */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) out.add(m.getTitle());
        Collections.sort(out);
        return out;
    }

    private EditText searchField() {
        return mapFragment.getView().findViewById(R.id.station_input);
    }

    @Test
    public void tabShowsAMarkerPerStation() {
        // The unfiltered map shows one marker for each of the 10 stations at zoom 5.3. The region
        // and search tests expect back to restore this same state.
        assertEquals(10, map.getMarkers().size());
        assertTrue(titles().containsAll(Arrays.asList("MILANO CENTRALE", "ROMA TERMINI", "NAPOLI CENTRALE")));
        assertEquals(5.3f, map.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void infoWindowClickOpensThatStationsBoard() {
        for (Marker m : map.getMarkers()) {
            // If no marker carries that title, nothing is clicked, board is null and the next line
            // throws.
            if (m.getTitle().equals("ROMA TERMINI")) map.clickInfoWindow(m);
        }
        Intent board = shadowOf(home).getNextStartedActivity();
        assertEquals(StazioneActivity.class.getName(), board.getComponent().getClassName());
        // The extras class loader must be able to load Station before the bundle's parcelable can
        // be read.
        board.setExtrasClassLoader(Station.class.getClassLoader());
        Station s = board.getBundleExtra("bundle").getParcelable("stazione");
        assertEquals("S08409", s.getCode());
    }

    @Test
    public void regionShowsOnlyItsStationsAndBackReturnsToAllThenLeaves() {
        // The toggle shows the region spinner. Idling lets it fill before an index is chosen.
        mapFragment.getView().findViewById(R.id.buttonToggleStationSpinner).performClick();
        Spinner spinner = mapFragment.getView().findViewById(R.id.stationSpinner);
        idle();
        spinner.setSelection(10); // Lombardia
        idle();
        assertEquals(Arrays.asList("MILANO CENTRALE", "MILANO PORTA GARIBALDI", "MILANO ROGOREDO"), titles());
        // A region choice both filters the markers and moves the camera to zoom 8 around that
        // region. It also shows the train search panel.
        assertEquals(8f, map.getCameraPosition().zoom, 0.01);
        assertEquals(45.4790671, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.VISIBLE, mapFragment.getView().findViewById(R.id.train_search_panel).getVisibility());
        // A short search text shows the region's stations again, once each.
        searchField().setText("MI");
        assertEquals(Arrays.asList("MILANO CENTRALE", "MILANO PORTA GARIBALDI", "MILANO ROGOREDO"), titles());

        // Back unwinds one level at a time. The first back clears the region, sets the spinner to
        // 0 and returns to 10 markers at zoom 5.3 without finishing. The next back finishes the
        // activity.
        home.onBackPressed();
        idle();
        assertEquals(10, map.getMarkers().size());
        assertEquals(5.3f, map.getCameraPosition().zoom, 0.01);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchWithOneMatchLeavesOneMarkerAndBackClearsIt() {
        // Text changes filter the markers without any submit. A single match also zooms the camera
        // to 9.
        searchField().setText("TERMINI");
        assertEquals(Collections.singletonList("ROMA TERMINI"), titles());
        assertEquals(9f, map.getCameraPosition().zoom, 0.01);
        searchField().setText("roma");
        // The lowercase "roma" matches the uppercase titles, so matching ignores case. The search
        // action leaves both Roma stations.
        searchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("ROMA TERMINI", "ROMA TIBURTINA"), titles());

        // With search text present, back first empties the field and restores all 10 markers
        // instead of leaving the activity.
        home.onBackPressed();
        assertEquals("", searchField().getText().toString());
        assertEquals(10, map.getMarkers().size());
        assertFalse(home.isFinishing());
    }

    @Test
    public void nameMatchingNothingLeavesNoMarker() {
        // No match leaves the map empty rather than falling back to all stations.
        searchField().setText("ZZZZZ");
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void locationButtonAsksPermissionThenTurnsOnMyLocation() {
        // The button asks the activity for fine location. My-location stays off while the request
        // is pending.
        mapFragment.getView().findViewById(R.id.location_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertFalse(map.isMyLocationEnabled());

        shadowOf(home).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // grantPermissions only changes what permission checks return. The result callback is
        // invoked by hand on the activity, and afterwards the map must have my-location on.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(map.isMyLocationEnabled());
    }
}
