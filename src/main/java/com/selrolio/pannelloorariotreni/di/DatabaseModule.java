/*
 * Builds the Room database for the application; on a version change with no migration, Room
 * recreates it and stored data is dropped.
 */
package com.selrolio.pannelloorariotreni.di;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.db.AppDb;

public final class DatabaseModule {

    public final AppDb provideAppDb(ApplicationClass app) {
        RoomDatabase.Builder<AppDb> builder = Room.databaseBuilder(app, AppDb.class, "appdb.db");
        builder.fallbackToDestructiveMigration();
        return builder.build();
    }


}
