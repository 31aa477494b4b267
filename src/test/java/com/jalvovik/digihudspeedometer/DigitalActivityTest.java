/*
 * Robolectric tests that drive DigitalActivity as a user would: through the launcher's buttons,
 * the settings dialog and simulated GPS fixes, then read the values shown. Each fix is timed on
 * the main looper's clock and moved north a set distance. This lets the tests separate speeds
 * derived from distance over time from those taken from the provider's reported speed. setUp
 * clears app statics and grants location before each test. Saved trips are checked by querying the
 * same database DbHandler writes.
 */
package com.jalvovik.digihudspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvovik.digihudspeedometer.db.DbHandler;
import com.jalvovik.digihudspeedometer.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.time.Duration;

// The app's classes are instrumented, so that its System.currentTimeMillis follows the host's clock.
@Config(instrumentedPackages = "com.jalvovik.digihudspeedometer")
@RunWith(RobolectricTestRunner.class)
public class DigitalActivityTest {

    // 55 m of latitude, as an angle in degrees on the app's 6371 km earth.
    static final double LAT_55M = Math.toDegrees(55 / 6371000.0);

    Context app;
    LocationManager locationManager;
    /**
     * Starting latitude, raised by every fix; longitude stays 20, so the map test rebuilds the
     * expected geo URI from this field.
     */
    double lat = 10;
    /**
     * Uptime of the previous fix; at 0 the first fix(0, ...) gets a negative wait and is sent at
     * once.
     */
    long lastFix;
    /**
     * Kept from the latest start so a test can drive that activity through to destroy.
     */
    ActivityController<DigitalActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Cleared so values set by an earlier test, such as max speed, click count or font, cannot
        // leak into this one.
        DigitalActivity.maxSpeed = 0;
        Utility.clicksCount = 0;
        MyTextView.fontFamily = null;
        // Granted before any activity starts; the launcher test revokes fine location itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // Starts the launcher and presses its DIGITAL or ANALOG button.
    DigitalActivity start(String meter) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The button is found by its tag, which openMeter passes on as the "meter" extra.
        main.getWindow().getDecorView().findViewWithTag(meter).performClick();
        // The launcher's intent is replayed into a built DigitalActivity, since Robolectric does
        // not start it by itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(DigitalActivity.class, intent).setup();
        return controller.get();
    }

    // A GPS fix moved north by the given metres, the given seconds after the last fix, with the
    // provider's speed. Drawing a frame moves the host's clock on, so the wait is counted from the
    // last fix.
    void fix(double seconds, double metres, float providerSpeed) {
        // Example: lastFix 1000, seconds 2.5 and the clock at 1300 give a 2200 ms wait, so the fix
        // lands at 3500. Math.max keeps the idle at zero if frames already pushed the clock past
        // that.
        long wait = lastFix + (long) (seconds * 1000) - SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, wait)));
        lastFix = SystemClock.uptimeMillis();
        // Scales the 55 m angle linearly, so 22 m adds 0.4 × LAT_55M.
        lat += LAT_55M * metres / 55;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(20);
        location.setSpeed(providerSpeed);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Runs the delivered location callback so the screen is updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Clicks an entry of the settings dialog that the header's settings icon opens.
    static void setting(DigitalActivity activity, int id) {
        activity.findViewById(R.id.setting).performClick();
        // Taken from the newest dialog, which the settings click just opened; the idle runs
        // anything the entry posted.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickUnit(DigitalActivity activity, int id) {
        // The unit entry opens a second dialog, from which the chosen unit button is clicked.
        setting(activity, R.id.speedUnitText);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Searches depth first, the root included, and returns the first match or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void pickItem(int position) {
        AdapterView<?> list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        // Passes null as the row view and the position as the id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Cursor trips() {
        // A fresh helper on the same application context sees rows the activity saved; the columns
        // come back at indices 0 to 3.
        return new DbHandler(app).getReadableDatabase().rawQuery(
                "SELECT name, duration, avg_speed, max_speed FROM " + DbHandler.TABLE_TRIPS, null);
    }

    @Test
    public void launcherAsksForLocationAndOpensTheChosenMeter() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With fine location denied, the launcher must ask for it, and coarse location must be the
        // second permission requested.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);

        DigitalActivity digital = start("digital");
        // The meter tag picks the display: digital hides the analog layout, and analog hides the
        // digital number.
        assertEquals(View.VISIBLE, digital.findViewById(R.id.digitalSpeed).getVisibility());
        assertEquals(View.GONE, digital.findViewById(R.id.analogLayout).getVisibility());
        DigitalActivity analog = start("analog");
        assertEquals(View.GONE, analog.findViewById(R.id.digitalSpeed).getVisibility());
        assertEquals(View.VISIBLE, analog.findViewById(R.id.dialer_ticks).getVisibility());
    }

    @Test
    public void speedComesFromDistanceOverTimeAndMaxFromTheProvider() {
        DigitalActivity activity = start("digital");
        fix(0, 0, 30);
        fix(2.5, 55, 10);
        // 55 m in 2.5 s is 22 m/s, or 79.2 km/h, shown as 79. The max of 108 is the first provider
        // speed, 30 m/s × 3.6. The average of 72 is the mean of the provider speeds, (30 + 10) / 2
        // = 20 m/s.
        assertEquals("79", text(activity, R.id.digitalSpeed));
        assertEquals("KMPH", text(activity, R.id.speedUnit));
        assertEquals("108", text(activity, R.id.tvMaxSpeed));
        assertEquals("72", text(activity, R.id.tvAvgSpeed));
    }

    @Test
    public void unitChangeConvertsTheSpeedAndIsKept() {
        DigitalActivity activity = start("analog");
        fix(0, 0, 0);
        fix(2, 22, 0);
        // 22 m in 2 s is 11 m/s. That is 39.6 km/h, shown as 40; 24.6 mph, shown as 25; and 21.4
        // knots, shown as 21.
        assertEquals("40", text(activity, R.id.digitalSpeed));
        pickUnit(activity, R.id.mph_dialog);
        assertEquals("25", text(activity, R.id.digitalSpeed));
        assertEquals("MPH", text(activity, R.id.speedUnit));
        fix(2, 22, 0);
        assertEquals("25", text(activity, R.id.digitalSpeed));
        pickUnit(activity, R.id.knot_dialog);
        assertEquals("21", text(activity, R.id.digitalSpeed));

        // The picked unit is saved in "Data", and a new DigitalActivity starts in it.
        assertEquals("KNOT", app.getSharedPreferences("Data", Context.MODE_PRIVATE).getString("unit", null));
        assertEquals("KNOT", text(start("digital"), R.id.speedUnit));
    }

    @Test
    public void averageCountsOnlyMovingReadingsAndSurvivesAUnitChange() {
        DigitalActivity activity = start("digital");
        fix(0, 0, 0.5f);
        // The 0.5 m/s reading is left out: 10 and 20 m/s average 15 m/s, which is 54 km/h and 33.6
        // mph, shown as 34.
        assertEquals("0", text(activity, R.id.tvAvgSpeed));
        fix(2, 10, 10);
        fix(2, 20, 20);
        assertEquals("54", text(activity, R.id.tvAvgSpeed));
        pickUnit(activity, R.id.mph_dialog);
        assertEquals("34", text(activity, R.id.tvAvgSpeed));
    }

    @Test
    public void hudMirrorsTheSpeedAndBack() {
        DigitalActivity activity = start("digital");
        activity.findViewById(R.id.hudView).performClick();
        // HUD mode mirrors both speed layouts with scaleX -1; the dialog's hudeView entry restores
        // 1 and is labelled with DigitalActivity.hud.
        assertEquals(-1f, activity.findViewById(R.id.sub_layout).getScaleX(), 0);
        assertEquals(-1f, activity.findViewById(R.id.sub_layout1).getScaleX(), 0);
        setting(activity, R.id.hudeView);
        assertEquals(1f, activity.findViewById(R.id.sub_layout).getScaleX(), 0);
        assertEquals(DigitalActivity.hud, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hudeView)).getText());
    }

    static String fontOf(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // The family name Robolectric records for an asset font includes its path, hence the
        // endsWith checks.
        ShadowTypeface typeface = Shadow.extract(view.getTypeface());
        return typeface.getFontDescription().getFamilyName();
    }

    @Test
    public void pickedFontShowsOnThisScreenAndLaterOnes() {
        DigitalActivity activity = start("digital");
        setting(activity, R.id.textStyle);
        // The font dialog lists three fonts. Item 1 is DejaVuSansMono.ttf, which a later
        // DigitalActivity also picks up through MyTextView.fontFamily.
        assertEquals(3, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class).getCount());
        pickItem(1);
        assertTrue(fontOf(activity, R.id.tvAvgSpeed).endsWith("Fonts/DejaVuSansMono.ttf"));
        assertTrue(fontOf(start("digital"), R.id.digitalSpeed).endsWith("Fonts/DejaVuSansMono.ttf"));
    }

    @Test
    public void pickedColourTintsTextsAndIconsAndIsRestoredAtStart() {
        DigitalActivity activity = start("digital");
        setting(activity, R.id.textColor);
        // Item 7 of ColorPicker's table is 0xFFF44336. It must colour texts, tint the map icon, be
        // saved under "color" and be applied when the analog meter starts.
        pickItem(7);
        int red = 0xFFF44336;
        assertEquals(red, ((TextView) activity.findViewById(R.id.speedUnit)).getCurrentTextColor());
        assertEquals(red, ImageViewCompat.getImageTintList(activity.findViewById(R.id.map_view)).getDefaultColor());
        assertEquals(red, app.getSharedPreferences("Data", Context.MODE_PRIVATE).getInt("color", 0));
        assertEquals(red, ((TextView) start("analog").findViewById(R.id.tvMaxSpeed)).getCurrentTextColor());
    }

    @Test
    public void rotationIconsRequestTheOtherOrientation() {
        DigitalActivity activity = start("digital");
        // The rotation icon requests landscape. Once the qualifiers are landscape, the dialog's
        // screen_rotation1 entry requests portrait.
        activity.findViewById(R.id.screen_rotation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        setting(activity, R.id.screen_rotation1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void mapOpensAtTheLastFixOrSaysItHasNone() {
        DigitalActivity activity = start("digital");
        // With no fix, MapActivity only toasts and finishes; after one fix it sends a geo URI
        // built from this test's coordinates.
        activity.findViewById(R.id.map_view).performClick();
        MapActivity noFix = Robolectric.buildActivity(MapActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(noFix.isFinishing());
        assertNull(shadowOf(noFix).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());

        fix(0, 55, 0);
        activity.findViewById(R.id.map_view).performClick();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent view = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:" + lat + ",20.0", view.getDataString());
    }

    @Test
    public void speedOnlyScreenFollowsTheSpeedInTheSavedUnit() {
        DigitalActivity activity = start("digital");
        // Mph is picked first so that SpeedViewOnly reads it as the saved unit. 11 m/s shows as 25
        // mph; 44 m in 2 s is 22 m/s, shown as 49 after the next one-second refresh.
        pickUnit(activity, R.id.mph_dialog);
        fix(0, 0, 0);
        fix(2, 22, 0);
        setting(activity, R.id.speedViewOnly);
        SpeedViewOnly speedOnly = Robolectric.buildActivity(SpeedViewOnly.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Runs the refresh posted in onCreate so the first value is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25", text(speedOnly, R.id.onlySpeed));
        assertEquals("MPH", text(speedOnly, R.id.onlySpeedUnit));
        fix(2, 44, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("49", text(speedOnly, R.id.onlySpeed));
    }

    @Test
    public void compassShowsTheHeading() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered before the activity starts, so the activity can find the sensor when it
        // subscribes.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        DigitalActivity activity = start("digital");
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{89.6f, 0, 0}).build());
        // 89.6 degrees shows as "90.0", and fillAfter keeps the compass at its final angle.
        assertEquals("90.0", text(activity, R.id.DegreeTV));
        assertTrue(activity.findViewById(R.id.compass_image).getAnimation().getFillAfter());
    }

    @Test
    public void backOffersTheTripWhichSaveStoresAndBackDoesNot() {
        DigitalActivity activity = start("digital");
        // Provider speeds of 20 and 25 m/s give a max of 90 and an average of 81 km/h; the
        // dialog's Back returns to MainActivity without storing a row.
        fix(0, 0, 20);
        fix(5, 100, 25);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("90", ((TextView) dialog.findViewById(R.id.tv_max_speed)).getText().toString());
        assertEquals("81", ((TextView) dialog.findViewById(R.id.tv_avg_speed)).getText().toString());
        dialog.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Cursor none = trips();
        assertEquals(0, none.getCount());
        none.close();

        DigitalActivity second = start("digital");
        // A single 5 m/s reading, 18 km/h, is both the average and the max. Save stores it with a
        // Trip_ name and a 00s duration, then returns with CLEAR_TOP.
        fix(0, 0, 5);
        second.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        Intent back = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Cursor trips = trips();
        assertEquals(1, trips.getCount());
        trips.moveToFirst();
        assertTrue(trips.getString(0).startsWith("Trip_"));
        assertEquals("00s", trips.getString(1));
        assertEquals("18", trips.getString(2));
        assertEquals("18", trips.getString(3));
        trips.close();
    }

    @Test
    public void tripDurationShowsSecondsThenMinutes() {
        DigitalActivity activity = start("digital");
        // The duration follows the looper clock: 5 s shows as 05s and 62 min 5 s as 62m 05s, so
        // minutes are never folded into hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertEquals("05s", text(ShadowDialog.getLatestDialog(), R.id.tv_duration));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62 * 60));
        activity.onBackPressed();
        assertEquals("62m 05s", text(ShadowDialog.getLatestDialog(), R.id.tv_duration));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void gpsOffAsksForLocationThenOkStartsUpdatesAndCancelCloses() throws InterruptedException {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        DigitalActivity activity = start("digital");
        // The error log appears off the main thread, so the loop sleeps and idles up to 100 times,
        // about 5 s.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Location error").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowLog.getLogsForTag("Location error").isEmpty());
        // While GPS is off no listener is registered; an OK result then registers the activity
        // itself, and a cancel finishes it.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.onActivityResult(DigitalActivity.REQUEST_LOCATION, Activity.RESULT_OK, null);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(activity));
        assertFalse(activity.isFinishing());
        activity.onActivityResult(DigitalActivity.REQUEST_LOCATION, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        // Closed without the trip dialog, the screen's timer stops with it.
        controller.pause().stop().destroy();
        // updatedTime must stop changing once the activity is destroyed, even though the trip
        // dialog never ran.
        long timerAtClose = activity.updatedTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(timerAtClose, activity.updatedTime);
    }

    @Test
    public void adShowsOnceTheClicksPassTheThreshold() {
        DigitalActivity activity = start("digital");
        // Six clicks (i from 0 to 5) show no ad and the seventh does. The count ends at 1, so that
        // click is counted after showInterstitial zeroes it.
        for (int i = 0; i <= Utility.clicksPerAd; i++) {
            activity.findViewById(R.id.hudView).performClick();
        }
        assertEquals(0, ShadowToast.shownToastCount());
        activity.findViewById(R.id.hudView).performClick();
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Utility.clicksCount);
    }
}
