/*
 * Looks up the GPS provider's last known position, and only does so when fine location is granted.
 * It opens that position as a geo: URI with ACTION_VIEW, or shows a toast when there is none. The
 * activity finishes in onCreate either way, without setting any layout.
 */
package com.jalvovik.digihudspeedometer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

// Hands the last known GPS position to the phone's map app, then closes.
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Location location = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // Location stays null both without permission and when the provider has no cached
        // position, so both cases get the same toast.
        if (location == null) {
            Toast.makeText(this, "Current location not known yet", Toast.LENGTH_SHORT).show();
        } else {
            // Latitude and longitude are joined as doubles; for example 10.0 and 20.0 give
            // geo:10.0,20.0.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude())));
        }
        finish();
    }
}
