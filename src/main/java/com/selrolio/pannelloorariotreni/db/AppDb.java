package com.selrolio.pannelloorariotreni.db;

import androidx.room.f_2;

/**
 * Exposes both DAOs. AppDb_Impl creates each one on first request and then reuses it.
 */
public abstract class AppDb extends f_2
{

    public abstract StationDao stationDao();
    public abstract TrainResultDao trainResultDao();

}
