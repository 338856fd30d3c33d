/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.selrolio.pannelloorariotreni.model;

public class Timetable {

}
