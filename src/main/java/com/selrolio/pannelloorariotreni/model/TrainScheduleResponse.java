package com.selrolio.pannelloorariotreni.model;

/**
 * The only field is null until the annotated field is filled.
 */
public class TrainScheduleResponse {

    @d.a.c.x.c_2("TrainSchedule")
    @d.a.c.x.a
    private TrainSchedule trainSchedule;

    public TrainSchedule getTrainSchedule() {
        return trainSchedule;
    }
}
