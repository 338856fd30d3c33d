/*
 * Reads and writes the TrenoStazioneResult table through Room. insert binds a TrainResult into an
 * INSERT OR REPLACE statement inside a transaction. getRecentTrainResults returns a Flowable that
 * is re-queried on every change to the table. getTrainResult returns a Single that reads the one
 * row for a (train code, tipo) pair and fails if there is none. The writer and both readers share
 * one property-to-column mapping that must stay in step: trainCode to codtreno, stationCode to
 * codstazione, trainDescription to nomecitta, resultIndex to tipo, timestamp to timestamp,
 * stationName to codTrenoLungo, and status to categoria.
 */
package com.selrolio.pannelloorariotreni.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.selrolio.pannelloorariotreni.TrainResult;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TrainResultDao_Impl implements TrainResultDao {
    private final RoomDatabase database;

    /**
     * Created once in the constructor and reused by every insert call.
     */
    private final androidx.room.EntityInsertionAdapter<TrainResult> insertionAdapter;

    public TrainResultDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<TrainResult>(database) {
            @Override
            public String createQuery() {
                // The order of this column list sets the placeholder numbers bound below. A row
                // whose (codtreno, tipo) key already exists is overwritten; for example, inserting
                // train "A" with resultIndex 1 twice keeps only the second row.
                return "INSERT OR REPLACE INTO `TrenoStazioneResult`(`codtreno`,`codstazione`,`nomecitta`,`tipo`,`timestamp`,`codTrenoLungo`,`categoria`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, TrainResult value) {
                // A null train code is bound as NULL; codtreno is NOT NULL, so the insert throws
                // and insert() rolls back.
                if (value.getTrainCode() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getTrainCode());
                }
                if (value.getStationCode() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStationCode());
                }
                if (value.getTrainDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTrainDescription());
                }
                // resultIndex is stored in tipo, the second key column, so one train code can be
                // stored once per resultIndex value.
                stmt.bindLong(4, value.getResultIndex());
                stmt.bindLong(5, value.getTimestamp());
                // stationName is written to codTrenoLungo and status to categoria. The readers
                // below read these same columns back into the same properties, so a round trip
                // keeps each value.
                if (value.getStationName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStationName());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStatus());
                }
            }
        };
    }

    @Override
    public void insert(TrainResult train) {
        // endTransaction() sits in finally, so it follows beginTransaction() even when the insert throws. setTransactionSuccessful() is reached only
        // after a successful insert.
        database.beginTransaction();
        try {
            insertionAdapter.insert(train);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public io.reactivex.Flowable<List<TrainResult>> getRecentTrainResults() {
        // Returns the 20 rows with the newest timestamp; older rows stay stored but are not
        // emitted.
        final String _sql = "SELECT * FROM TrenoStazioneResult  ORDER BY timestamp DESC LIMIT 20";
        // Pooled query with no arguments. It is released in finalize() rather than after each run
        // because the Flowable re-runs it on every change.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Subscribers get a new list whenever TrenoStazioneResult is invalidated, which happens
        // when an insert commits.
        return RxRoom.createFlowable(database, new String[]{"TrenoStazioneResult"}, new Callable<List<TrainResult>>(){
            @Override
            public List<TrainResult> call() throws Exception {
                final Cursor _cursor = database.query(_statement);
                try {
                    // Indices are looked up by name once per run, so the mapping does not depend
                    // on the column order of SELECT *.
                    final int _cursorIndexOfTrainCode = _cursor.getColumnIndexOrThrow("codtreno");
                    final int _cursorIndexOfStationCode = _cursor.getColumnIndexOrThrow("codstazione");
                    final int _cursorIndexOfTrainDescription = _cursor.getColumnIndexOrThrow("nomecitta");
                    final int _cursorIndexOfResultIndex = _cursor.getColumnIndexOrThrow("tipo");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
                    final int _cursorIndexOfStationName = _cursor.getColumnIndexOrThrow("codTrenoLungo");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("categoria");
                    // Pre-sized from the row count, which the LIMIT caps at 20.
                    final List<TrainResult> _result = new ArrayList<TrainResult>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final TrainResult _item;
                        _item = new TrainResult();
                        final String _tmpTrainCode;
                        _tmpTrainCode = _cursor.getString(_cursorIndexOfTrainCode);
                        _item.setTrainCode(_tmpTrainCode);
                        final String _tmpStationCode;
                        _tmpStationCode = _cursor.getString(_cursorIndexOfStationCode);
                        _item.setStationCode(_tmpStationCode);
                        final String _tmpTrainDescription;
                        _tmpTrainDescription = _cursor.getString(_cursorIndexOfTrainDescription);
                        _item.setTrainDescription(_tmpTrainDescription);
                        final int _tmpResultIndex;
                        // tipo and timestamp are NOT NULL, so the primitive reads here and below
                        // always get a stored number.
                        _tmpResultIndex = _cursor.getInt(_cursorIndexOfResultIndex);
                        _item.setResultIndex(_tmpResultIndex);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _item.setTimestamp(_tmpTimestamp);
                        final String _tmpStationName;
                        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
                        _item.setStationName(_tmpStationName);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<TrainResult> getTrainResult(String trainCode, int type) {
        // The two WHERE columns together form the primary key, so the query matches at most one
        // row.
        final String _sql = "SELECT * FROM TrenoStazioneResult WHERE codtreno = ? AND tipo = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Arguments are numbered from 1. A null train code is bound as NULL, which matches no row,
        // because codtreno is NOT NULL and NULL = NULL is not true in SQL.
        if (trainCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, trainCode);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        // Arguments are bound now, but the query runs only on subscription. Each new subscription
        // runs it again with the same arguments.
        return Single.fromCallable(new Callable<TrainResult>() {
            @Override
            public TrainResult call() throws Exception {
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfTrainCode = _cursor.getColumnIndexOrThrow("codtreno");
                    final int _cursorIndexOfStationCode = _cursor.getColumnIndexOrThrow("codstazione");
                    final int _cursorIndexOfTrainDescription = _cursor.getColumnIndexOrThrow("nomecitta");
                    final int _cursorIndexOfResultIndex = _cursor.getColumnIndexOrThrow("tipo");
                    final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
                    final int _cursorIndexOfStationName = _cursor.getColumnIndexOrThrow("codTrenoLungo");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("categoria");
                    final TrainResult _result;
                    // moveToFirst returns false on an empty result; otherwise the single matching
                    // row is mapped.
                    if (_cursor.moveToFirst()) {
                        _result = new TrainResult();
                        final String _tmpTrainCode;
                        _tmpTrainCode = _cursor.getString(_cursorIndexOfTrainCode);
                        _result.setTrainCode(_tmpTrainCode);
                        final String _tmpStationCode;
                        _tmpStationCode = _cursor.getString(_cursorIndexOfStationCode);
                        _result.setStationCode(_tmpStationCode);
                        final String _tmpTrainDescription;
                        _tmpTrainDescription = _cursor.getString(_cursorIndexOfTrainDescription);
                        _result.setTrainDescription(_tmpTrainDescription);
                        final int _tmpResultIndex;
                        _tmpResultIndex = _cursor.getInt(_cursorIndexOfResultIndex);
                        _result.setResultIndex(_tmpResultIndex);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result.setTimestamp(_tmpTimestamp);
                        final String _tmpStationName;
                        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
                        _result.setStationName(_tmpStationName);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _result.setStatus(_tmpStatus);
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so a missing row becomes an
                    // EmptyResultSetException that carries the SQL text. For example, if no row
                    // exists for train "A" with type 2, the Single ends with this error, and
                    // callers wanting a default must handle it.
                    if (_result == null) {
                        throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally, so it is released even when the
                    // empty-result exception is thrown.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query once the callable is collected; until then both
                // arguments stay bound for later subscriptions.
                _statement.release();
            }
        });
    }
}
