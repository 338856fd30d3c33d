/*
 * Reads and writes the Stazione table through Room. insert binds a Station's fields into an INSERT
 * OR REPLACE statement inside a transaction. getRecentStations returns a Flowable that re-runs its
 * query whenever Room reports that Stazione has changed, and maps each row back to a Station. Both
 * paths go through Converters for secondarie, so the child list is stored as JSON and rebuilt when
 * read.
 */
package com.selrolio.pannelloorariotreni.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.selrolio.pannelloorariotreni.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class StationDao_Impl implements StationDao {
    private final RoomDatabase database;

    /**
     * Created once in the constructor and reused by every insert. It prepares its statement from
     * createQuery and fills it through bind.
     */
    private final androidx.room.EntityInsertionAdapter<Station> insertionAdapter;

    public StationDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<Station>(database) {
            @Override
            public String createQuery() {
                // A station whose (nomeLungo, codicestazione) key is already stored overwrites
                // that row instead of failing. For example, saving the same station again leaves
                // one row with the newer timestamp.
                return "INSERT OR REPLACE INTO `Stazione`(`nomeLungo`,`codicestazione`,`lat`,`lon`,`secondarie`,`timestamp`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Station value) {
                // Placeholders are numbered from 1 in the column order of the statement. A null
                // name or code is bound as NULL; both columns are NOT NULL, so the insert then
                // throws and insert() rolls back.
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                if (value.getCode() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCode());
                }
                // Latitude and longitude are primitive doubles, so they are always bound, with no
                // null branch.
                stmt.bindDouble(3, value.getLatitude());
                stmt.bindDouble(4, value.getLongitude());
                final String _tmp;
                // Column 5 is NULL only when the converter returns null.
                _tmp = Converters.toJson(value.getChildren());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                // updatedAt fills the timestamp column that getRecentStations sorts by.
                stmt.bindLong(6, value.getUpdatedAt());
            }
        };
    }

    @Override
    public void insert(Station station) {
        // endTransaction() sits in finally, so it follows beginTransaction() even when the insert throws. setTransactionSuccessful() is reached only
        // after a successful insert.
        database.beginTransaction();
        try {
            insertionAdapter.insert(station);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public io.reactivex.Flowable<List<Station>> getRecentStations() {
        // Returns the 20 rows with the newest timestamp; older stations stay stored but are not
        // emitted.
        final String _sql = "SELECT * FROM Stazione  ORDER BY timestamp DESC LIMIT 20";
        // The query object has no arguments and comes from Room's pool. It is released only in
        // finalize() below because the Flowable may run it many times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // RxRoom calls call() again each time the invalidation tracker reports a change to
        // Stazione, so every committed insert gives subscribers a fresh list.
        return RxRoom.createFlowable(database, new String[]{"Stazione"}, new Callable<List<Station>>(){
            @Override
            public List<Station> call() throws Exception {
                final Cursor _cursor = database.query(_statement);
                try {
                    // Indices are looked up by name once per run, so the mapping does not depend
                    // on the column order of SELECT *. A missing column throws.
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("nomeLungo");
                    final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("codicestazione");
                    final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
                    final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lon");
                    final int _cursorIndexOfChildren = _cursor.getColumnIndexOrThrow("secondarie");
                    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("timestamp");
                    // Pre-sized from the row count, which the LIMIT caps at 20.
                    final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Station _item;
                        _item = new Station();
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final String _tmpCode;
                        _tmpCode = _cursor.getString(_cursorIndexOfCode);
                        _item.setCode(_tmpCode);
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.setLatitude(_tmpLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.setLongitude(_tmpLongitude);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfChildren);
                        final ArrayList<Station> _tmpChildren;
                        // The stored secondarie text decides the contents of the rebuilt child
                        // list.
                        _tmpChildren = Converters.fromJson(_tmp);
                        _item.setChildren(_tmpChildren);
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        _item.setUpdatedAt(_tmpUpdatedAt);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query once this callable is garbage-collected, which is after
                // the Flowable no longer needs to re-run it.
                _statement.release();
            }
        });
    }
}
