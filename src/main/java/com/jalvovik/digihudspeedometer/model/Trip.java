/*
 * Holds one finished trip, with every field already formatted as text, which DbHandler.addTrip
 * writes column by column.
 */
package com.jalvovik.digihudspeedometer.model;

public class Trip {
    public final String name, date, startTime, endTime, duration, avgSpeed, maxSpeed;

    public Trip(String name, String date, String startTime, String endTime, String duration,
                String avgSpeed, String maxSpeed) {
        this.name = name;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
    }
}
