package com.selrolio.pannelloorariotreni.repository;

import com.selrolio.pannelloorariotreni.StationStop;
import com.selrolio.pannelloorariotreni.TrainResult;
import com.selrolio.pannelloorariotreni.lookup.Station;
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;

import f.a.f_2;
import f.a.q;

import java.util.ArrayList;
import java.util.List;

/**
 * saveNews returns nothing, so callers get no completion or failure signal from it; every other
 * method hands back its result wrapped.
 */
public interface TrainRepository {

    void saveNews(StationStop stationStop);
   f_2<List<StationStop>> getNews();
   f_2<List<TrainResult>> getFavorites();
   q<Boolean> isFavorite(TrainResult trainResult);
   q<ArrayList<TrainResult>> getSearchResults(String query, boolean forceLoad);
   q<CalcolaViaggio> calculateTrip(String origin, String destination, String date, String time);
   q<ArrayList<Station>> getNotices(String station);

}
