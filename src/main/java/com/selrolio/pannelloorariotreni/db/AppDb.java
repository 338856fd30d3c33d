/*
 * Room database type with one DAO accessor for each of its two tables.
 */
package com.selrolio.pannelloorariotreni.db;

import androidx.room.RoomDatabase;

public abstract class AppDb extends RoomDatabase
{

    public abstract StationDao stationDao();
    public abstract TrainResultDao trainResultDao();

}
