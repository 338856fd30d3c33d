package com.selrolio.pannelloorariotreni.repository;

import com.selrolio.pannelloorariotreni.TrainResult;
import com.selrolio.pannelloorariotreni.lookup.Station;
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * saveNews returns nothing, so callers get no completion or failure signal from it; every other
 * method hands back its result wrapped.
 */
public interface TrainRepository {

    void saveNews(com.selrolio.pannelloorariotreni.Station stationStop);
   Flowable<List<com.selrolio.pannelloorariotreni.Station>> getNews();
   Flowable<List<TrainResult>> getFavorites();
   Single<Boolean> isFavorite(TrainResult trainResult);
   Single<ArrayList<TrainResult>> getSearchResults(String query, boolean forceLoad);
   Single<CalcolaViaggio> calculateTrip(String origin, String destination, String date, String time);
   Single<ArrayList<Station>> getNotices(String station);

}
