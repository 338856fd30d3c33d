package com.selrolio.pannelloorariotreni.db;

import com.selrolio.pannelloorariotreni.StationStop;

import f.a.f_2;

import java.util.List;

public interface StationDao
{

    void insert(StationStop train);

    /**
     * Returns at most twenty stations, newest timestamp first.
     */
    f_2<List<StationStop>> getRecentStations();

}
