/*
 * Concrete Room database for AppDb at schema version 4, holding the TrenoStazioneResult and
 * Stazione tables. createOpenHelper supplies a delegate that creates, drops and validates both
 * tables and hands it to the configured SQLite helper factory. createInvalidationTracker names the
 * same tables so that observers are told of writes. The DAO accessors build each DAO once and
 * share it, and clearAllTables empties both tables in a single transaction.
 */
package com.selrolio.pannelloorariotreni.db;

import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDb_Impl extends AppDb {
    /**
     * Set on the first trainResultDao() call. It is volatile so that a value written inside the
     * synchronized block is visible to threads reading it without the lock.
     */
    private volatile TrainResultDao trainResultDao;

    /**
     * Set on the first stationDao() call, under the same rules as trainResultDao.
     */
    private volatile StationDao stationDao;

    @Override
    protected androidx.room.InvalidationTracker createInvalidationTracker() {

        // These names must match the table names the DAOs pass to RxRoom.createFlowable, or their
        // Flowables would not re-query after writes.
        return new androidx.room.InvalidationTracker(this, "TrenoStazioneResult","Stazione");
    }

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // Room compares the 4 with the version stored in an existing file to decide whether
        // migrations run. The two trailing strings are schema identity hashes that Room checks
        // against room_master_table on open.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The key is (codtreno, tipo), so one train code can have one row per tipo. For
                // example, codtreno "A" with tipo 0 and with tipo 1 are two rows, and writing
                // ("A", 0) again replaces the first row under the DAO's INSERT OR REPLACE.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TrenoStazioneResult` (`codtreno` TEXT NOT NULL, `codstazione` TEXT, `nomecitta` TEXT, `tipo` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `codTrenoLungo` TEXT, `categoria` TEXT, PRIMARY KEY(`codtreno`, `tipo`))");
                // The key is (nomeLungo, codicestazione). secondarie holds the child station list
                // as JSON text produced by Converters.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Stazione` (`nomeLungo` TEXT NOT NULL, `codicestazione` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `secondarie` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`nomeLungo`, `codicestazione`))");
                // Room reads the stored hash back on later opens to detect a schema that no longer
                // matches.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This string equals the first string passed to the RoomOpenHelper constructor below. Keep
                // the two identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d0c35da3ae2935ef69eadb45fa292086\")");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Only the two app tables are dropped; createAllTables rewrites the
                // room_master_table row with INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `TrenoStazioneResult`");
                _db.execSQL("DROP TABLE IF EXISTS `Stazione`");
            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered. Otherwise each callback is
                // called in list order.
                if (AppDb_Impl.this.mCallbacks != null) {
                    int _size = AppDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The field is assigned before internalInitInvalidationTracker() and the callbacks
                // run, so they already find it set.
                AppDb_Impl.this.mDatabase = _db;
                // The tracker is set up before any callback runs, so it is ready if a callback
                // touches the database.
                AppDb_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDb_Impl.this.mCallbacks != null) {
                    int _size = AppDb_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db1) {
                // Builds the expected shape of each table, compares it with the live table, and
                // throws IllegalStateException showing both on any difference. Column arguments
                // are name, SQL type, NOT NULL flag and position in the primary key, with 0
                // meaning not a key column. Here codtreno is key column 1 and tipo key column 2,
                // matching PRIMARY KEY(codtreno, tipo).
                final HashMap<String, androidx.room.util.TableInfo.Column> columns = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
                columns.put("codtreno", new androidx.room.util.TableInfo.Column("codtreno", "TEXT", true, 1));
                columns.put("codstazione", new androidx.room.util.TableInfo.Column("codstazione", "TEXT", false, 0));
                columns.put("nomecitta", new androidx.room.util.TableInfo.Column("nomecitta", "TEXT", false, 0));
                columns.put("tipo", new androidx.room.util.TableInfo.Column("tipo", "INTEGER", true, 2));
                columns.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", true, 0));
                columns.put("codTrenoLungo", new androidx.room.util.TableInfo.Column("codTrenoLungo", "TEXT", false, 0));
                columns.put("categoria", new androidx.room.util.TableInfo.Column("categoria", "TEXT", false, 0));
                // No foreign keys or indices are expected, so a migration that adds either also
                // fails the comparison.
                final HashSet<androidx.room.util.TableInfo.ForeignKey> foreignKeys = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> indices = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _info = new androidx.room.util.TableInfo("TrenoStazioneResult", columns, foreignKeys, indices);
                final androidx.room.util.TableInfo _existing = androidx.room.util.TableInfo.read(_db1, "TrenoStazioneResult");
                if (! _info.equals(_existing)) {
                    throw new IllegalStateException("Migration didn't properly handle TrenoStazioneResult(com.selrolio.pannelloorariotreni.TrenoStazioneResult).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                // Same check for Stazione, with nomeLungo and codicestazione as key columns 1 and
                // 2. Any change to the CREATE TABLE statements above must be mirrored in these
                // column maps, or this check throws after a migration.
                final HashMap<String, androidx.room.util.TableInfo.Column> columns1 = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
                columns1.put("nomeLungo", new androidx.room.util.TableInfo.Column("nomeLungo", "TEXT", true, 1));
                columns1.put("codicestazione", new androidx.room.util.TableInfo.Column("codicestazione", "TEXT", true, 2));
                columns1.put("lat", new androidx.room.util.TableInfo.Column("lat", "REAL", true, 0));
                columns1.put("lon", new androidx.room.util.TableInfo.Column("lon", "REAL", true, 0));
                columns1.put("secondarie", new androidx.room.util.TableInfo.Column("secondarie", "TEXT", false, 0));
                columns1.put("timestamp", new androidx.room.util.TableInfo.Column("timestamp", "INTEGER", true, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> foreignKeys1 = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> indices1 = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _info1 = new androidx.room.util.TableInfo("Stazione", columns1, foreignKeys1, indices1);
                final androidx.room.util.TableInfo _existing1 = androidx.room.util.TableInfo.read(_db1, "Stazione");
                if (! _info1.equals(_existing1)) {
                    throw new IllegalStateException("Migration didn't properly handle Stazione(com.selrolio.pannelloorariotreni.Stazione).\n"
                            + " Expected:\n" + _info1 + "\n"
                            + " Found:\n" + _existing1);
                }
            }
        }, "d0c35da3ae2935ef69eadb45fa292086", "68dd421210bf03ce23a64b444ebff2e4");
        // The RoomOpenHelper becomes the SQLite callback, so creating, upgrading and opening the
        // database all go through the delegate above, using the file name from the builder
        // configuration.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
        final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because deleting and vacuuming block on disk.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so if either throws, neither change is kept.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `TrenoStazioneResult`");
            _db.execSQL("DELETE FROM `Stazione`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, after endTransaction, even on failure. The checkpoint moves
            // write-ahead-log pages into the main file, and its cursor is closed at once because
            // only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open, for example when this method is called from within
            // another transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public StationDao stationDao() {
        // Double-checked locking: the unlocked read serves later calls, and the second null check
        // under the lock ensures that two threads racing on the first call still share one
        // instance.
        if (stationDao != null) {
            return stationDao;
        } else {
            synchronized(this) {
                if(stationDao == null) {
                    stationDao = new StationDao_Impl(this);
                }
                return stationDao;
            }
        }
    }

    @Override
    public TrainResultDao trainResultDao() {
        // Same pattern as stationDao(), locking on this database object.
        if (trainResultDao != null) {
            return trainResultDao;
        } else {
            synchronized(this) {
                if(trainResultDao == null) {
                    trainResultDao = new TrainResultDao_Impl(this);
                }
                return trainResultDao;
            }
        }
    }
}
