/*
 * Storage operations for train results: write one, observe the latest ones, and fetch a single
 * result by train code and type.
 */
package com.selrolio.pannelloorariotreni.db;

import com.selrolio.pannelloorariotreni.TrainResult;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface TrainResultDao
{

    void insert(TrainResult train);

    Flowable<List<TrainResult>> getRecentTrainResults();

    Single<TrainResult> getTrainResult(String trainCode, int type);

}
