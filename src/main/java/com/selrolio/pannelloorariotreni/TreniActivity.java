package com.selrolio.pannelloorariotreni;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrolio.pannelloorariotreni.lookup.SolutionAdapter;
import com.selrolio.pannelloorariotreni.lookup.Station;
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;
import com.selrolio.pannelloorariotreni.model.Soluzione;

import java.util.ArrayList;

/**
 * Journey solutions list. SearchFragment starts it with the CalcolaViaggio parcelled under
 * "soluzioniViaggio"; each row (SolutionAdapter) shows one solution with a badge per train, and a
 * badge calls searchTrainByCode. The train search (TrainSearchTask) answers through
 * showTrainResults / onDataError: one result opens its detail, several are listed (TrainAdapter
 * rows open the detail), none is taken to be an Italo train and goes through ItaloTrainCheckTask,
 * which answers through openItaloDetail.
 */
public class TreniActivity extends AppCompatActivity {
    private ListView solutionsList;
    private ListView trainResultsList;
    private ProgressBar loading;
    private final ArrayList<TrainResult> trainResults = new ArrayList<TrainResult>();
    private TrainAdapter trainAdapter;
    // The number last searched from a badge, used by the Italo check and the Italo detail.
    private String searchedTrainCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treni);

        solutionsList = findViewById(R.id.solutionsList);
        trainResultsList = findViewById(R.id.trainResultsList);
        loading = findViewById(R.id.loadingTrain);

        ArrayList<Soluzione> solutions = new ArrayList<Soluzione>();
        Bundle extras = getIntent().getExtras();
        CalcolaViaggio journey = extras != null ? (CalcolaViaggio) extras.getParcelable("soluzioniViaggio") : null;
        if (journey != null) {
            if (journey.getSolutions() != null) {
                solutions.addAll(journey.getSolutions());
            }
            setTitle(journey.getOrigin() + " - " + journey.getDestination());
        }
        solutionsList.setAdapter(new SolutionAdapter(this, R.layout.solution_row, solutions));

        trainAdapter = new TrainAdapter(this, R.layout.trainitem, trainResults);
        trainResultsList.setAdapter(trainAdapter);
    }

    /**
     * Called by a train badge: looks the number up on viaggiatreno.
     */
    public void searchTrainByCode(String trainCode) {
        searchedTrainCode = trainCode;
        loading.setVisibility(View.VISIBLE);
        new TrainSearchTask(this, trainCode).execute();
    }

    public void showTrainResults(ArrayList<TrainResult> results) {
        loading.setVisibility(View.GONE);
        if (results.size() == 1) {
            TrainResult result = results.get(0);
            Intent intent = new Intent(this, DetailTrenoActivity.class);
            intent.putExtra("codiceTreno", result.getTrainCode());
            intent.putExtra("codiceStazione", result.getStationCode());
            intent.putExtra("codiceTrenoLungo", "");
            startActivity(intent);
        } else if (results.size() > 1) {
            trainResults.clear();
            trainResults.addAll(results);
            trainAdapter.notifyDataSetChanged();
            trainResultsList.setVisibility(View.VISIBLE);
        } else {
            // Not a Trenitalia number: check it among the running Italo trains.
            loading.setVisibility(View.VISIBLE);
            ItaloTrainCheckTask check = new ItaloTrainCheckTask();
            check.setActivity(this);
            check.setTrainNumber(searchedTrainCode);
            check.execute();
        }
    }

    public void onDataError(Object error) {
        loading.setVisibility(View.GONE);
        Toast.makeText(this, "Errore nel caricamento, riprova", Toast.LENGTH_SHORT).show();
    }

    public void openItaloDetail(boolean found) {
        loading.setVisibility(View.GONE);
        if (found) {
            Intent intent = new Intent(this, DetailTrenoActivity.class);
            intent.putExtra("codiceTreno", searchedTrainCode);
            intent.putExtra("codiceTrenoLungo", "NTV " + searchedTrainCode);
            intent.putExtra("tipo", 1);
            startActivity(intent);
        } else {
            Toast.makeText(this, "nessun risultato, controlla il codice inserito", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answer of lookup.StationSearchTask. This screen has no station field to fill, so the
     * suggestions are not shown.
     */
    public void updateStations(ArrayList<Station> stations, int position) {
        loading.setVisibility(View.GONE);
    }

    /**
     * Failure answer of lookup.StationSearchTask.
     */
    public void onTaskDone(Object result) {
        loading.setVisibility(View.GONE);
        Toast.makeText(this, "Errore nel caricamento, riprova", Toast.LENGTH_SHORT).show();
    }

    /**
     * Failure answer of lookup.SolutionSearchTask.
     */
    public void onNetworkError(Object result) {
        loading.setVisibility(View.GONE);
        Toast.makeText(this, "Errore nel caricamento, riprova", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the list of train results, then the screen.
        if (trainResultsList.getVisibility() == View.VISIBLE) {
            trainResultsList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
