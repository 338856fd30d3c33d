/*
 * Checks that the AppDb built by DatabaseModule stores searched trains and returns them newest
 * first, and also by code and type. Each test gets a database from the module and closes it
 * afterwards. The test inserts two TrainResult rows on an io thread and waits for that to finish.
 * It then reads the recent list, and one row by its key.
 */
package com.selrolio.pannelloorariotreni.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.TrainResult;
import com.selrolio.pannelloorariotreni.di.DatabaseModule;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Room database of DatabaseModule keeps the searched trains and gives them back newest first. */
@RunWith(RobolectricTestRunner.class)
public class AppDbTest {

    /**
     * A fresh database for each test, opened in setUp and closed in tearDown.
     */
    private AppDb db;

    @Before
    public void setUp() {
        db = new DatabaseModule().provideAppDb((ApplicationClass) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * The type argument goes into setResultIndex and the origin into setTrainDescription; the test
     * reads them back through getType and getOrigin, so those getters must return the same values.
     */
    private static TrainResult train(String code, int type, String origin, long timestamp) {
        TrainResult t = new TrainResult();
        t.setTrainCode(code);
        t.setResultIndex(type);
        t.setTrainDescription(origin);
        t.setStationCode("S01700");
        t.setTimestamp(timestamp);
        return t;
    }

    @Test
    public void recentTrainsComeBackNewestFirstAndByKey() {
        // Both inserts run on an io thread, and blockingAwait holds the test until they are
        // written, so the reads that follow see both rows.
        Completable.fromAction(() -> {
            db.trainResultDao().insert(train("9512", 0, "MILANO CENTRALE", 1000L));
            db.trainResultDao().insert(train("9915", 1, "TORINO PORTA NUOVA", 2000L));
        }).subscribeOn(Schedulers.io()).blockingAwait();

        // blockingFirst takes the first list the query emits; with timestamps of 2000 and 1000,
        // train 9915 must come first.
        List<TrainResult> recent = db.trainResultDao().getRecentTrainResults().blockingFirst();
        assertEquals(2, recent.size());
        assertEquals("9915", recent.get(0).getTrainCode());
        assertEquals(1, recent.get(0).getType());
        assertEquals("9512", recent.get(1).getTrainCode());
        assertEquals("MILANO CENTRALE", recent.get(1).getOrigin());

        // The lookup key is the train code with its type, so "9512" with type 0 finds the row
        // inserted with index 0.
        TrainResult found = db.trainResultDao().getTrainResult("9512", 0)
                .subscribeOn(Schedulers.io()).blockingGet();
        assertEquals("S01700", found.getStationCode());
        assertEquals(1000L, found.getTimestamp());
    }
}
