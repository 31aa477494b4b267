/*
 * SQLite helper for a single trips table, created at version 1 with an autoincrement id and seven
 * TEXT columns. addTrip fills those columns from a Trip's fields. Speeds and durations are stored
 * as the text the caller formatted, so the test reads back strings such as "00s" and "18".
 */
package com.jalvovik.digihudspeedometer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvovik.digihudspeedometer.model.Trip;

public class DbHandler extends SQLiteOpenHelper {

    private static final String DB_NAME = "trips.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_TRIPS = "trips";

    public DbHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TRIPS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT,"
                + " start_time TEXT, end_time TEXT, duration TEXT, avg_speed TEXT, max_speed TEXT)");
    }

    /**
     * This is empty, so raising DB_VERSION would leave an existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addTrip(Trip trip) {
        ContentValues values = new ContentValues();
        values.put("name", trip.name);
        values.put("date", trip.date);
        values.put("start_time", trip.startTime);
        values.put("end_time", trip.endTime);
        values.put("duration", trip.duration);
        values.put("avg_speed", trip.avgSpeed);
        values.put("max_speed", trip.maxSpeed);
        // Opens the database for each insert and closes it afterwards; the row id that insert
        // returns is not used.
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_TRIPS, null, values);
        db.close();
    }
}
