/*
 * Storage operations for stations: write one, and observe the most recent ones as a stream.
 */
package com.selrolio.pannelloorariotreni.db;

import com.selrolio.pannelloorariotreni.Station;

import io.reactivex.Flowable;

import java.util.List;

public interface StationDao
{

    void insert(Station station);

    Flowable<List<Station>> getRecentStations();

}
