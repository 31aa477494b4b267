/*
 * Keeps a full-screen view on with the screen awake, showing DigitalActivity's static speed in the
 * unit saved under "unit" in the "Data" preferences, tinted with the saved colour. onCreate reads
 * the unit once and starts a refresh that reposts itself every second. onDestroy removes it, which
 * ends the loop.
 */
package com.jalvovik.digihudspeedometer;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class SpeedViewOnly extends AppCompatActivity {

    private Handler handler = new Handler();
    MyTextView speedText;
    String unit;

    // Shows DigitalActivity's latest speed in the saved unit, once a second.
    private Runnable refresh = new Runnable() {
        @SuppressLint("DefaultLocale")
        public void run() {
            // Any unit other than MPH or KNOT, including the KMPH default, falls through to km/h.
            double speed = unit.equals("MPH") ? DigitalActivity.mphspeed
                    : unit.equals("KNOT") ? DigitalActivity.knotspeed : DigitalActivity.kmhspeed;
            // Rounded to whole numbers; 24.6 mph shows as 25.
            speedText.setText(String.format("%.0f", speed));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_view_only);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences prefs = getSharedPreferences("Data", MODE_PRIVATE);
        unit = prefs.getString("unit", "KMPH");
        // The theme colour applies until a colour has been saved.
        int color = prefs.getInt("color", getResources().getColor(R.color.colorPrimaryDark));
        speedText = findViewById(R.id.onlySpeed);
        MyTextView unitText = findViewById(R.id.onlySpeedUnit);
        unitText.setText(unit);
        unitText.setTextColor(color);
        speedText.setTextColor(color);
        handler.post(refresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the self-reposting refresh would keep running after the screen is
        // gone.
        handler.removeCallbacks(refresh);
    }
}
