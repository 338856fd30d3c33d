package com.selrolio.pannelloorariotreni.model;

/**
 * Has no fields, so every instance behaves the same.
 */
public class TrainSchedule {

    // Never returns normally: always throws a NullPointerException.
    public Timetable getTimetable(){
        throw null;
    }

}
