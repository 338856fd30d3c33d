package com.selrolio.pannelloorariotreni.db;

import com.selrolio.pannelloorariotreni.StationStop;

import d.a.c.f_2;

import java.lang.reflect.Type;
import java.util.ArrayList;

class Converters
{
    /**
     * Stores the whole children list as one text value in the secondarie column. fromJson turns
     * that text back into the list.
     */
    public static String toJson(ArrayList<StationStop> secondarie)
    {
        f_2 gson = new f_2();

        return gson.r(secondarie);
    }

    public static ArrayList<StationStop> fromJson(String json)
    {
        Type type = new d.a.c.z.a<ArrayList<StationStop>>()
        {
        }.e();
        return new   f_2().j(json,type);
    }

}
