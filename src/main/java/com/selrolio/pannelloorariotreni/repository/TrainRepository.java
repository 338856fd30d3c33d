package com.selrolio.pannelloorariotreni.repository;

import com.selrolio.pannelloorariotreni.TrainResult;
import com.selrolio.pannelloorariotreni.lookup.Station;
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * saveStation returns nothing, so callers get no completion or failure signal from it; every other
 * method hands back its result wrapped.
 */
public interface TrainRepository {

    void saveStation(com.selrolio.pannelloorariotreni.Station station);
   Flowable<List<com.selrolio.pannelloorariotreni.Station>> getRecentStations();
   Flowable<List<TrainResult>> getRecentTrains();
   Single<Boolean> saveTrain(TrainResult trainResult);
   Single<ArrayList<TrainResult>> getSearchResults(String query, boolean isTrenitalia);
   Single<CalcolaViaggio> calculateTrip(String origin, String destination, String hour, String date);
   Single<ArrayList<Station>> getStationSuggestions(String station);

}
