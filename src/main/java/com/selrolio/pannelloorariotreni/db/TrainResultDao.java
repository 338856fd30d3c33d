package com.selrolio.pannelloorariotreni.db;

import com.selrolio.pannelloorariotreni.TrainResult;

import f.a.f_2;
import f.a.q;

import java.util.List;

public interface TrainResultDao
{

    void insert(TrainResult train);

    f_2<List<TrainResult>> getRecentTrainResults();

    /**
     * Looks up one row by its full primary key, codtreno plus tipo.
     */
    q<TrainResult> getTrainResult(String trainCode, int type);

}
