package com.selrolio.pannelloorariotreni.db;

import androidx.room.f_2;
import androidx.room.h_2;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AppDb_Impl extends AppDb {
    private volatile TrainResultDao trainResultDao;

    private volatile StationDao stationDao;

    @Override
    protected androidx.room.d_2 d() {

        return new androidx.room.d_2(this, "TrenoStazioneResult","Stazione");
    }

    @Override
    protected c.g.a.c_2 e(androidx.room.a configuration) {
        h_2 openHelper = new h_2(configuration, new h_2.a(4) {
            @Override
            public void a(c.g.a.b_2 _db) {
                // The primary key is (codtreno, tipo), so INSERT OR REPLACE keeps one row per
                // train code and tipo.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TrenoStazioneResult` (`codtreno` TEXT NOT NULL, `codstazione` TEXT, `nomecitta` TEXT, `tipo` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `codTrenoLungo` TEXT, `categoria` TEXT, PRIMARY KEY(`codtreno`, `tipo`))");
                // The primary key is (nomeLungo, codicestazione), so the same name with another
                // code is stored as a separate row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Stazione` (`nomeLungo` TEXT NOT NULL, `codicestazione` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `secondarie` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`nomeLungo`, `codicestazione`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This string equals the first string passed to the h_2 constructor below. Keep
                // the two identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d0c35da3ae2935ef69eadb45fa292086\")");
            }

            @Override
            public void b(c.g.a.b_2 _db) {
                // Drops both tables and every row stored in them.
                _db.execSQL("DROP TABLE IF EXISTS `TrenoStazioneResult`");
                _db.execSQL("DROP TABLE IF EXISTS `Stazione`");
            }

            @Override
            protected void c(c.g.a.b_2 _db) {
                if (AppDb_Impl.this.g != null) {
                    int _size = AppDb_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f_2.b_2) AppDb_Impl.this.g.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(c.g.a.b_2 _db) {
                // The field is assigned before m() and the callbacks run, so they already find it
                // set.
                AppDb_Impl.this.a_4 = _db;
                AppDb_Impl.this.m(_db);
                if (AppDb_Impl.this.g != null) {
                    int _size = AppDb_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((f_2.b_2) AppDb_Impl.this.g.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void e(c.g.a.b_2 _db1) {
                // This is the expected shape of TrenoStazioneResult, which is compared against the
                // live table. The fourth value is the column's place in the primary key (codtreno
                // 1, tipo 2, all others 0). The third value is true exactly for the NOT NULL
                // columns, matching the CREATE statement.
                final HashMap<String, androidx.room.m.a.a_2> columns = new HashMap<String, androidx.room.m.a.a_2>(7);
                columns.put("codtreno", new androidx.room.m.a.a_2("codtreno", "TEXT", true, 1));
                columns.put("codstazione", new androidx.room.m.a.a_2("codstazione", "TEXT", false, 0));
                columns.put("nomecitta", new androidx.room.m.a.a_2("nomecitta", "TEXT", false, 0));
                columns.put("tipo", new androidx.room.m.a.a_2("tipo", "INTEGER", true, 2));
                columns.put("timestamp", new androidx.room.m.a.a_2("timestamp", "INTEGER", true, 0));
                columns.put("codTrenoLungo", new androidx.room.m.a.a_2("codTrenoLungo", "TEXT", false, 0));
                columns.put("categoria", new androidx.room.m.a.a_2("categoria", "TEXT", false, 0));
                final HashSet<androidx.room.m.a.b_2> foreignKeys = new HashSet<androidx.room.m.a.b_2>(0);
                final HashSet<androidx.room.m.a.d_2> indices = new HashSet<androidx.room.m.a.d_2>(0);
                final androidx.room.m.a _info = new androidx.room.m.a("TrenoStazioneResult", columns, foreignKeys, indices);
                final androidx.room.m.a _existing = androidx.room.m.a.a(_db1, "TrenoStazioneResult");
                // Any difference from the live table stops opening with this exception, such as a
                // missing column or a changed type, nullability or key.
                if (! _info.equals(_existing)) {
                    throw new IllegalStateException("Migration didn't properly handle TrenoStazioneResult(com.selrolio.pannelloorariotreni.TrenoStazioneResult).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                // Same check for Stazione, where nomeLungo is 1 and codicestazione is 2 in the
                // key.
                final HashMap<String, androidx.room.m.a.a_2> columns1 = new HashMap<String, androidx.room.m.a.a_2>(6);
                columns1.put("nomeLungo", new androidx.room.m.a.a_2("nomeLungo", "TEXT", true, 1));
                columns1.put("codicestazione", new androidx.room.m.a.a_2("codicestazione", "TEXT", true, 2));
                columns1.put("lat", new androidx.room.m.a.a_2("lat", "REAL", true, 0));
                columns1.put("lon", new androidx.room.m.a.a_2("lon", "REAL", true, 0));
                columns1.put("secondarie", new androidx.room.m.a.a_2("secondarie", "TEXT", false, 0));
                columns1.put("timestamp", new androidx.room.m.a.a_2("timestamp", "INTEGER", true, 0));
                final HashSet<androidx.room.m.a.b_2> foreignKeys1 = new HashSet<androidx.room.m.a.b_2>(0);
                final HashSet<androidx.room.m.a.d_2> indices1 = new HashSet<androidx.room.m.a.d_2>(0);
                final androidx.room.m.a _info1 = new androidx.room.m.a("Stazione", columns1, foreignKeys1, indices1);
                final androidx.room.m.a _existing1 = androidx.room.m.a.a(_db1, "Stazione");
                if (! _info1.equals(_existing1)) {
                    throw new IllegalStateException("Migration didn't properly handle Stazione(com.selrolio.pannelloorariotreni.Stazione).\n"
                            + " Expected:\n" + _info1 + "\n"
                            + " Found:\n" + _existing1);
                }
            }
        }, "d0c35da3ae2935ef69eadb45fa292086", "68dd421210bf03ce23a64b444ebff2e4");
        final c.g.a.c_2.b_2.a builder = c.g.a.c_2.b_2.a(configuration.b);
        builder.c(configuration.c);
        builder.b(openHelper);
        final c.g.a.c_2.b_2 _sqliteConfig = builder.a();
        final c.g.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public StationDao stationDao() {
        // The field is volatile, so a thread that skips the lock still sees a fully built DAO. The
        // second null test inside the lock stops two threads from creating two instances.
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
        // Same lazy, locked creation as stationDao().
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
