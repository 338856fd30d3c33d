/*
 * Converts a station's list of secondary stations to JSON text for the secondarie column and back,
 * using a new Gson instance on each call.
 */
package com.selrolio.pannelloorariotreni.db;

import com.selrolio.pannelloorariotreni.Station;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

class Converters
{
    public static String toJson(ArrayList<Station> secondarie)
    {
        Gson gson = new Gson();

        return gson.toJson(secondarie);
    }

    public static ArrayList<Station> fromJson(String json)
    {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Station
        // objects rather than generic maps.
        Type type = new com.google.gson.reflect.TypeToken<ArrayList<Station>>()
        {
        }.getType();
        return new   Gson().fromJson(json,type);
    }

}
