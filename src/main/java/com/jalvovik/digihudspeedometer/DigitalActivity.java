/*
 * Runs a trip screen that shows the current speed, the max and average speed and a compass
 * heading, and offers to save a trip summary when the user presses back. onCreate binds the views
 * and the settings dialogs, starts a once-a-second timer and the orientation sensor, then calls
 * getLocation. getLocation either asks the GPS provider for fixes or, when GPS is off, asks the
 * Play services settings API to prompt the user. Each fix goes through onLocationChanged to
 * getspeed, which derives the speed from the distance between fixes and renders it in the unit
 * saved in the "Data" preferences. The static speed fields, averageList and totalSpeed are shared
 * by getspeed and the unit dialog handlers, which redraw the same values in another unit. The trip
 * dialog resets the max and average state, stops the timer, stores a Trip through DbHandler when
 * saved, and returns to MainActivity.
 */
package com.jalvovik.digihudspeedometer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.jalvovik.digihudspeedometer.db.DbHandler;
import com.jalvovik.digihudspeedometer.model.Trip;
import com.jalvovik.digihudspeedometer.utility.AdsManager;
import com.jalvovik.digihudspeedometer.utility.Utility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DigitalActivity extends AppCompatActivity implements SensorEventListener, LocationListener {

    /**
     * Request code passed to startResolutionForResult in enableLoc and matched in
     * onActivityResult, so both sides must use this one value.
     */
    static final int REQUEST_LOCATION = 199;
    /**
     * A minimum distance of 0 lets the GPS provider report fixes on time alone, even when the
     * device has not moved.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    private static final long MIN_TIME_BW_UPDATES = 2000;
    /**
     * Speed from the latest fix in each unit. Being static, these keep their values across
     * instances in the same process, and the unit handlers read them to redraw at once without
     * waiting for the next fix.
     */
    static double kmhspeed;
    static double mphspeed;
    static double knotspeed;
    /**
     * Highest provider speed seen, kept in m/s and converted only when displayed.
     */
    static double maxSpeed;
    /**
     * Text shown on the settings dialog's HUD entry; it names the mode that the next tap switches
     * to, so "NORMAL VIEW" appears while the screen is mirrored.
     */
    public static final String normal= "NORMAL VIEW";
    public static final String hud = "HUD VIEW";
    LocationManager locationManager;
    String newFont;
    AlertDialog fontDialog;
    ArrayList<fontname> fontnameArrayList;
    /**
     * curTime is the time in seconds of the previous fix, and 0 before the first one. oldLat and
     * oldLon hold that fix's coordinates, totalSpeed the sum of averageList in m/s, and
     * averageSpeed the last average in the shown unit.
     */
    double curTime = 0, oldLat = 0, oldLon = 0, totalSpeed = 0, averageSpeed = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * False until the first fix arrives; that fix seeds oldLat and oldLon so its own distance is
     * 0.
     */
    boolean oldLoc = false;
    AlertDialog unitDialog;
    RelativeLayout topView;
    MyTextView avgSpeedText, maxSpeedText;
    MyTextView digitalSpeed, speedUnit;
    String currentUnit;
    Context mContext;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Last picked color; the persisted choice is read from the "color" preference key.
     */
    int mPickedColor = Color.WHITE;
    /**
     * Provider speeds in m/s above 1 m/s, gathered for the whole trip; only the trip dialog's
     * buttons clear it.
     */
    List<Float> averageList = new ArrayList<>();
    ImageView settingImage, hudView, rotation, compassimage, goToMap, dialerTicks, analogInner;
    ImageSpeedometer analogLayout;
    String meter;
    AlertDialog alertDialog1;
    TextView hudViewText;
    LinearLayout mainView,mainView1;
    private GoogleApiClient googleApiClient;
    /**
     * 0 for the normal layout, 1 while the speed layouts are mirrored; it is not persisted, so a
     * new instance starts unmirrored.
     */
    int hudMode = 0;
    private SensorManager SensorManage;
    /**
     * Uptime at onCreate; the timer measures the trip duration from it.
     */
    private long startTime = 0L;
    private Handler customHandler = new Handler();
    /**
     * timeInMilliseconds is the time since startTime, and updatedTime adds timeSwapBuff to it.
     * secs and mins, split from that total, are read by showTripDialog.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    int secs, mins, hr;
    /**
     * Start angle for the next compass animation: the negated last heading.
     */
    private float DegreeStart = 0f;
    TextView DegreeTV;
    /**
     * Both are captured once in onCreate with the same 12-hour clock format, so the trip name
     * carries the start time but no date, e.g. "Trip_03:15:42 PM".
     */
    String startTripTime,trackingName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Opening this screen shows an interstitial once the shared click counter has passed
        // clicksPerAd, but this path does not increment the counter itself.
        if(Utility.clicksCount > Utility.clicksPerAd) {
            AdsManager.getInstance(this).showInterstitial();
        }

        Date d=new Date(System.currentTimeMillis());
         SimpleDateFormat sdf=new SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH);

        startTripTime=sdf.format(d);
        trackingName="Trip_"+sdf.format(d);

        // The trip timer starts with the activity, not with the first fix; a delay of 0 queues the
        // first tick on the main thread right away.
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);

        final View view= findViewById(R.id.headerView);

        mContext = getApplicationContext();
        // The "Data" preferences hold the unit under "unit" and the color under "color". One
        // editor serves every handler, and each change is written with apply, which saves
        // asynchronously.
        prefs = getSharedPreferences("Data",MODE_PRIVATE);
        editor = prefs.edit();
        LayoutInflater li = LayoutInflater.from(this);
        // The settings dialog is inflated once and reused. Its inner listeners are attached in the
        // settings click handler, so they are set again each time it opens.
        final View promptsView = li.inflate(R.layout.setting_layout, null);
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
        alertDialogBuilder1.setView(promptsView);
        alertDialog1 = alertDialogBuilder1.create();

        // Kept as a field so HUD can update this label whether it is toggled from the header icon
        // or from the dialog.
        hudViewText = promptsView.findViewById(R.id.hudeView);
        Intent intent = getIntent();

        // The starting intent must carry the "meter" extra because equals is called on it
        // directly; "digital" shows the text readout, and any other value shows the analog gauge,
        // its inner image and ticks.
        meter = intent.getStringExtra("meter");
        analogLayout = findViewById(R.id.analogLayout);
         analogInner = findViewById(R.id.analogLayoutinner);
       dialerTicks= findViewById(R.id.dialer_ticks);
        topView = findViewById(R.id.mainView);
        mainView = findViewById(R.id.sub_layout);
        mainView1 = findViewById(R.id.sub_layout1);
        digitalSpeed = findViewById(R.id.digitalSpeed);
        speedUnit = findViewById(R.id.speedUnit);
        maxSpeedText = findViewById(R.id.tvMaxSpeed);
        avgSpeedText = findViewById(R.id.tvAvgSpeed);

        compassimage = findViewById(R.id.compass_image);
        DegreeTV =  findViewById(R.id.DegreeTV);

        // The orientation sensor feeds onSensorChanged at game rate; onPause removes the listener
        // and onResume adds it again.
        SensorManage = (SensorManager) getSystemService(SENSOR_SERVICE);
        if(SensorManage!=null) {
            SensorManage.registerListener(this, SensorManage
                            .getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_GAME);
        }
        else{
            Toast.makeText(this, "Sensor not available for compass", Toast.LENGTH_SHORT).show();
        }

        // Defaults to "KMPH". The stored string is shown as-is as the unit label and is also the
        // key getspeed switches on.
        currentUnit = prefs.getString("unit", "KMPH");
        speedUnit.setText(currentUnit);
        if (meter.equals("digital")) {
            analogLayout.setVisibility(View.GONE);
            analogInner.setVisibility(View.GONE);
            dialerTicks.setVisibility(View.GONE);
            digitalSpeed.setVisibility(View.VISIBLE);
        } else {
            digitalSpeed.setVisibility(View.GONE);
            analogLayout.setVisibility(View.VISIBLE);
            analogInner.setVisibility(View.VISIBLE);
            dialerTicks.setVisibility(View.VISIBLE);
        }
        settingImage = view.findViewById(R.id.setting);
        hudView = view.findViewById(R.id.hudView);
        goToMap = view.findViewById(R.id.map_view);
        rotation = view.findViewById(R.id.screen_rotation);

        // The icon shows the current orientation; tapping it requests the opposite one.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            rotation.setImageResource(R.drawable.screen_rotation);
        } else {
            rotation.setImageResource(R.drawable.rotation_change);
        }
        rotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        goToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DigitalActivity.this,MapActivity.class));
            }
        });
        // The header HUD icon counts as a click for the ad counter before mirroring the speed
        // layouts.
        hudView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utility.clicksCount > Utility.clicksPerAd) {
                    AdsManager.getInstance(DigitalActivity.this).showInterstitial();
                }
                Utility.clicksCount++;
                HUD();
            }
        });
        // Applies the saved color at start, or colorPrimaryDark when none has been chosen.
        overrideColors(topView, prefs.getInt("color", getResources().getColor(R.color.colorPrimaryDark)));
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.show();
                   // The dialog's child views are looked up on every opening; the views themselves
                   // are the same ones each time, since promptsView is inflated only once.
                   TextView textStyle = promptsView.findViewById(R.id.textStyle);
                TextView textColor = promptsView.findViewById(R.id.textColor);
                Button settingCancel = promptsView.findViewById(R.id.setting_cancel_btn);
                TextView speedViewOnly = promptsView.findViewById(R.id.speedViewOnly);
                TextView speedUnitText = promptsView.findViewById(R.id.speedUnitText);
                TextView orientation = promptsView.findViewById(R.id.screen_rotation1);
                orientation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
                // The unit chooser closes the settings dialog and builds a new unit dialog on each
                // tap.
                speedUnitText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Utility.clicksCount > Utility.clicksPerAd) {
                            AdsManager.getInstance(DigitalActivity.this).showInterstitial();
                        }
                        Utility.clicksCount++;
                        alertDialog1.dismiss();
                        LayoutInflater layoutInflater = LayoutInflater.from(DigitalActivity.this);
                        View promptsViews = layoutInflater.inflate(R.layout.speed_unit_layout, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(DigitalActivity.this);
                        builder.setView(promptsViews);
                        unitDialog = builder.create();
                        unitDialog.show();
                        final TextView kmphDialog = promptsViews.findViewById(R.id.kmph_dialog);
                        final TextView mphDialog = promptsViews.findViewById(R.id.mph_dialog);
                        final TextView knotDialog = promptsViews.findViewById(R.id.knot_dialog);

                        Button btnCancel = promptsViews.findViewById(R.id.setting_cancel_btn);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unitDialog.dismiss();
                            }
                        });
                        // Redraws everything in km/h from the stored m/s values, e.g. a maxSpeed
                        // of 20 m/s shows "72". When averageList is empty, totalSpeed is 0 and 0/0
                        // gives NaN, which is shown as "0".
                        kmphDialog.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onClick(View v) {
                                Utility.clicksCount++;
                                unitDialog.dismiss();
                                speedUnit.setText(kmphDialog.getText().toString());
                                maxSpeedText.setText(String.format("%.0f", maxSpeed * 3.6));
                                averageSpeed = (totalSpeed * 3.6) / (averageList.size());
                                if (Double.isNaN(averageSpeed)) {
                                    avgSpeedText.setText(String.valueOf(0));
                                }else {
                                    avgSpeedText.setText(String.format("%.0f", averageSpeed));
                                }
                                digitalSpeed.setText(String.format("%.0f", kmhspeed));
                                analogLayout.speedTo((float)kmhspeed);
                                // The saved text is the view's label, which must equal getspeed's
                                // "KMPH" case for later fixes to update the screen.
                                editor.putString("unit", kmphDialog.getText().toString());
                                editor.apply();
                            }
                        });
                        // Same redraw in mph with factor 2.237, e.g. 20 m/s gives 44.74, shown as
                        // "45".
                        mphDialog.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onClick(View v) {
                                Utility.clicksCount++;
                                unitDialog.dismiss();
                                speedUnit.setText(mphDialog.getText().toString());
                                maxSpeedText.setText(String.format("%.0f", maxSpeed * 2.237));
                                averageSpeed = (totalSpeed * 2.237) / (averageList.size());
                                if (Double.isNaN(averageSpeed)) {
                                    avgSpeedText.setText(String.valueOf(0));
                                } else {
                                    avgSpeedText.setText(String.format("%.0f", averageSpeed));
                                }
                                digitalSpeed.setText(String.format("%.0f", mphspeed));
                                analogLayout.speedTo((float)mphspeed);
                                // Saved text must match getspeed's "MPH" case.
                                editor.putString("unit", mphDialog.getText().toString());
                                editor.apply();
                            }
                        });
                        // Same redraw in knots with factor 1.944, e.g. 20 m/s gives 38.88, shown
                        // as "39".
                        knotDialog.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void onClick(View v) {
                                unitDialog.dismiss();
                                speedUnit.setText(knotDialog.getText().toString());
                                maxSpeedText.setText(String.format("%.0f", maxSpeed * 1.944));
                                averageSpeed = (totalSpeed * 1.944) / (averageList.size());
                                if (Double.isNaN(averageSpeed)) {
                                    avgSpeedText.setText(String.valueOf(0));
                                } else {
                                    avgSpeedText.setText(String.format("%.0f", averageSpeed));
                                }
                                digitalSpeed.setText(String.format("%.0f", knotspeed));
                                analogLayout.speedTo((float)knotspeed);
                                // Saved text must match getspeed's "KNOT" case.
                                editor.putString("unit", knotDialog.getText().toString());
                                editor.apply();
                            }
                        });
                    }
                });

                // Opens the speed-only screen on top of this one, so this activity and its
                // location updates stay alive underneath.
                speedViewOnly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DigitalActivity.this, SpeedViewOnly.class));
                        alertDialog1.dismiss();
                    }
                });
                settingCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog1.dismiss();
                    }
                });
                // Toggles the mirror mode from the dialog; HUD also updates this entry's label for
                // the next opening.
                hudViewText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Utility.clicksCount > Utility.clicksPerAd) {
                            AdsManager.getInstance(DigitalActivity.this).showInterstitial();
                        }
                        Utility.clicksCount++;
                      HUD();
                        alertDialog1.dismiss();
                    }
                });

                // The font chooser replaces the settings dialog with a new list dialog built on
                // every tap.
                textStyle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog1.dismiss();
                        LayoutInflater layoutInflater = LayoutInflater.from(DigitalActivity.this);
                        View promptsViews = layoutInflater.inflate(R.layout.font_dialog_layout, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(DigitalActivity.this);
                        builder.setView(promptsViews);
                        fontDialog = builder.create();
                        fontDialog.show();
                        // The window is checked before resizing because getWindow can return null.
                        if (fontDialog.getWindow() != null) {
                            fontDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, 1700);
                        }
                        final ListView listView = promptsViews.findViewById(R.id.list_view);

                        Button btnCancel = promptsViews.findViewById(R.id.font_cancel_btn);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fontDialog.dismiss();
                            }
                        });
                        // List the font files bundled in the assets "Fonts" folder
                        try {
                            String[] filenames = getApplicationContext().getAssets().list("Fonts");
                            fontname fontname;
                            // The list is rebuilt on each opening and the click handler reads it
                            // by position, so list rows and entries line up one to one.
                            fontnameArrayList = new ArrayList<>();
                            if (filenames == null) {
                                Toast.makeText(DigitalActivity.this, "Fonts not found", Toast.LENGTH_SHORT).show();

                            } else {
                                for (String filename : filenames) {
                                    fontname = new fontname();
                                    fontname.name = filename;

                                    fontnameArrayList.add(fontname);
                                }
                                fontsAdapter fontsAdapter = new fontsAdapter(getBaseContext(), fontnameArrayList);
                                listView.setAdapter(fontsAdapter);

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("mytag", "catch>>" + e.getMessage());

                        }
                        // The chosen name goes into the static MyTextView.fontFamily and is then
                        // applied to the views already on screen through overrideFonts.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(Utility.clicksCount > Utility.clicksPerAd) {
                                    AdsManager.getInstance(DigitalActivity.this).showInterstitial();
                                }
                                Utility.clicksCount++;
                                newFont = fontnameArrayList.get(position).name;

                                fontDialog.dismiss();
                                MyTextView.fontFamily = newFont;
                                overrideFonts(getApplicationContext(), topView);
                            }
                        });


                    }
                });
                // The color chooser shows a grid dialog titled with a custom view.
                textColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog1.dismiss();
                        final GridView colorPicker = ColorPicker.getColorPicker(DigitalActivity.this);

                        AlertDialog.Builder builder = new AlertDialog.Builder(DigitalActivity.this);
                        TextView tx = (TextView) getLayoutInflater().inflate(R.layout.dialog_title, null);
                        tx.setText("Select Color");
                        builder.setView(colorPicker);

                        builder.setCustomTitle(tx);
                        final AlertDialog colorDialog = builder.create();
                        colorDialog.show();
                        colorDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, 1200);
                        colorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(Utility.clicksCount > Utility.clicksPerAd) {
                                    AdsManager.getInstance(DigitalActivity.this).showInterstitial();
                                }
                                Utility.clicksCount++;
                                // Grid items must be Integer color values, since the item is cast
                                // to int here. The color is applied at once and saved under
                                // "color" for the next start.
                                mPickedColor = (int) parent.getItemAtPosition(position);
                                overrideColors(topView, mPickedColor);
                                editor.putInt("color", mPickedColor);
                                editor.apply();
                                colorDialog.dismiss();
                            }
                        });

                    }
                });

            }
        });
        // Called last, after every view the fixes update has been bound.
        getLocation();


    }
    /**
     * Mirrors both speed layouts horizontally with a scaleX of -1 so they read correctly when
     * reflected in a windshield, and swaps the header icon and the dialog label; a second call
     * restores a scaleX of 1.
     */
    private void HUD() {
        if (hudMode == 0) {
            mainView.setScaleX(-1);
            mainView1.setScaleX(-1);
            hudView.setImageResource(R.drawable.mirror_change);
            hudMode = 1;
            hudViewText.setText(normal);
        } else {
            mainView.setScaleX(1);
            mainView1.setScaleX(1);
            hudView.setImageResource(R.drawable.mirror);
            hudMode = 0;
            hudViewText.setText(hud);
        }

    }

    /**
     * Walks the view tree depth first and gives each MyTextView the asset font "Fonts/" + newFont.
     * Each call has its own try, so a view whose typeface fails to load is skipped and the walk
     * carries on with its siblings.
     */
    private void overrideFonts(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof MyTextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/" + newFont));
            }
        } catch (Exception e) {
        } // ignore
    }
    /**
     * Recolors by walking the view tree: MyTextView leaves get the new text color. The five header
     * and dial images are tinted at the start of every recursive call, so they are re-tinted once
     * for each view visited; a failure in one call is printed and skipped.
     */
    private void overrideColors(View v, int mPickedColor) {
        try {
            ImageViewCompat.setImageTintList(settingImage, ColorStateList.valueOf(mPickedColor));
            ImageViewCompat.setImageTintList(hudView, ColorStateList.valueOf(mPickedColor));
            ImageViewCompat.setImageTintList(rotation, ColorStateList.valueOf(mPickedColor));
            ImageViewCompat.setImageTintList(goToMap, ColorStateList.valueOf(mPickedColor));
            ImageViewCompat.setImageTintList(dialerTicks, ColorStateList.valueOf(mPickedColor));
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideColors(child, mPickedColor);
                }
            } else if (v instanceof MyTextView) {
                ((TextView) v).setTextColor(mPickedColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each GPS fix is handled on the thread the updates were requested on, the main thread here,
     * so getspeed can touch the views directly.
     */
    @Override
    public void onLocationChanged(Location location) {
        getspeed(location);
    }

    @SuppressLint("DefaultLocale")
    private void getspeed(Location location) {

        // timeNow is in seconds, with the fraction of a second kept.
        double timeNow = System.currentTimeMillis() / 1000.0;

        // On the first fix the old coordinates equal the new ones, so distance is 0; with curTime
        // still 0, the speed is 0 divided by the current time, which is 0.
        double newlati = location.getLatitude();
        double newlongi = location.getLongitude();
        if (!oldLoc) {
            oldLat = newlati;
            oldLon = newlongi;
            oldLoc = true;
        }

        double distance = calculationBydistance(newlati, newlongi, oldLat, oldLon);

        // Speed in m/s is the distance between the last two fixes over the seconds between
        // them, not the provider's own speed. For example, 22 m in 2 s is 11 m/s, shown as 40
        // km/h, 25 mph or 21 knots.
        double speed = distance / (timeNow - curTime);
        // The previous fix's time and place are replaced only after the speed is computed, so each
        // step measures between consecutive fixes.
        curTime = timeNow;
        oldLat = newlati;
        oldLon = newlongi;
        // Conversion factors from m/s: 3.6 for km/h, 2.237 for mph and 1.944 for knots.
        kmhspeed = speed * 3.6;
        mphspeed = speed * 2.237;
        knotspeed = speed * 1.944;

        // Max and average use the provider's speed in m/s, not the distance-based speed on the
        // dial. maxSpeed is static, so it carries over to later instances of this activity in the
        // same process until the trip dialog ends a trip.
        if ((location.hasSpeed()) && (location.getSpeed() > maxSpeed)) {
            maxSpeed = location.getSpeed();
        }
        // Only provider speeds above 1 m/s (3.6 km/h) enter the average, so time spent standing
        // still does not pull it down.
        if((location.hasSpeed()) && (location.getSpeed() > 1)){
            averageList.add(location.getSpeed());
        }
        // totalSpeed is rebuilt from the whole list on every fix, and holds its sum until the
        // next fix, for the unit dialog's handlers too.
        totalSpeed=0;
        for (int i=0;i<averageList.size();i++){
             Log.i("mytag", averageList.get(i) + "--speedsss-");
            totalSpeed=totalSpeed+averageList.get(i);
        }
        // The stored unit must match one of the case labels exactly. It is the text of the unit
        // dialog views saved by the unit handlers, so the layout text and these labels must agree.
        // Any other value updates nothing.
        String speedUnit = prefs.getString("unit", "KMPH");
        switch (speedUnit) {
            case "KMPH":
                maxSpeedText.setText(String.format("%.0f", maxSpeed * 3.6));
                // Example: averageList [10, 20] m/s gives totalSpeed 30, and 30 * 3.6 / 2 = 54
                // km/h. With an empty list the result is NaN and "0" is shown.
                averageSpeed = (totalSpeed * 3.6) / (averageList.size());
                Log.i("mytag", averageSpeed + "**** average");
                if (Double.isNaN(averageSpeed)) {
                    avgSpeedText.setText(String.valueOf(0));
                }else {
                    avgSpeedText.setText(String.format("%.0f", averageSpeed));
                }
                // The dial and digital readout use the distance-based speed from this fix,
                // formatted without decimals.
                digitalSpeed.setText(String.format("%.0f", kmhspeed));
                analogLayout.speedTo((float)kmhspeed);
                break;
            case "MPH":
                maxSpeedText.setText(String.format("%.0f", maxSpeed * 2.237));
                averageSpeed = (totalSpeed * 2.237) / (averageList.size());
                Log.i("mytag", averageSpeed + "**** average");
                if (Double.isNaN(averageSpeed)) {
                    avgSpeedText.setText(String.valueOf(0));
                }else {
                    avgSpeedText.setText(String.format("%.0f", averageSpeed));
                }
                digitalSpeed.setText(String.format("%.0f", mphspeed));
                analogLayout.speedTo((float)mphspeed);
                break;
            case "KNOT":
                maxSpeedText.setText(String.format("%.0f", maxSpeed * 1.944));
                averageSpeed = (totalSpeed * 1.944) / (averageList.size());
                Log.i("mytag", averageSpeed + "**** average");
                if (Double.isNaN(averageSpeed)) {
                    avgSpeedText.setText(String.valueOf(0));
                }else {
                    avgSpeedText.setText(String.format("%.0f", averageSpeed));
                }
                digitalSpeed.setText(String.format("%.0f", knotspeed));
                analogLayout.speedTo((float)knotspeed);
                break;
        }
    }

    // Haversine distance between two coordinates, in meters
    private double calculationBydistance(double lat1, double lon1, double lat2,
                                         double lon2) {
        // The radius is in km, so the arc length is in km and is multiplied by 1000 at the end.
        // Example: 0.001 degree of latitude gives about 0.111 km, returned as about 111 m.
        int Radius = 6371;// radius of earth in Km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle, built from the half-angle sines of the latitude
        // and longitude differences; the result is the same whichever point is passed first.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle in radians, found from a by the inverse haversine.
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        return (valueResult * 1000.0f);
    }

    /**
     * With GPS enabled and fine or coarse permission granted, it registers this activity for GPS
     * fixes. With GPS disabled it falls back to enableLoc. When both permissions are missing it
     * returns without registering or prompting, so no fixes arrive.
     */
    private void getLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            boolean isgpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isgpsEnabled) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Log.i("mytag", "updating location");
                // Asks for a fix about every 2000 ms with no distance threshold; the fixes arrive
                // in onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            } else if (!isgpsEnabled) {
                enableLoc();
            }
        }
    }


    /**
     * Builds the Play services client only once; later calls do nothing while it exists. It checks
     * the settings against a high-accuracy request and, when the result is RESOLUTION_REQUIRED,
     * shows the system dialog that lets the user turn location on.
     */
    private void enableLoc() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects as soon as the connection is suspended.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // These intervals only describe the request whose settings are checked; the fixes
            // themselves come from LocationManager at the rate set in getLocation.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // Asks for the enable dialog to be shown without a "never ask again" option.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // The user's answer comes back in onActivityResult under
                            // REQUEST_LOCATION; any other status is ignored.
                            status.startResolutionForResult(DigitalActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) { /* ignore*/ }
                    }
                }
            });
        }
    }

    /**
     * Unregisters this listener from the GPS provider; it does nothing if getLocation never
     * obtained the manager.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(DigitalActivity.this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates, the trip timer and the settings client are released here, so fixes
        // keep arriving while the activity is only paused.
        stopUsingGPS();
        customHandler.removeCallbacks(updateTimerThread);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Back does not finish the activity directly; the trip dialog's buttons decide where to go.
     */
    @Override
    public void onBackPressed() {
        showTripDialog();
    }
    private Runnable updateTimerThread = new Runnable() {

        // Splits elapsed time into seconds and minutes, e.g. 125000 ms gives secs 5 and mins 2.
        // mins is not reduced modulo 60, so 3900 s gives mins 65 and hr 1.
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            secs = (int) (updatedTime / 1000);
            mins = secs / 60;
            secs %= 60;
            hr=mins/60;
            // The runnable reposts itself once a second until the trip dialog's save or back
            // handler, or onDestroy, removes it.
            customHandler.postDelayed(this, 1000);
        }

    };
    /**
     * Shows the trip summary: duration from the timer fields, max and average copied from the
     * screen, and the start and end clock times.
     */
    private void showTripDialog(){
       Date today = Calendar.getInstance().getTime();
       // The date pattern uses the default locale, unlike the English-locale time pattern below.
       String currentDate = new SimpleDateFormat("dd MMM, yyyy").format(today);

        Date d=new Date(System.currentTimeMillis());
        SimpleDateFormat sdf=new SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH);
        final String endTime=sdf.format(d);

        AlertDialog.Builder builder=new AlertDialog.Builder(DigitalActivity.this);

        View view= getLayoutInflater().inflate(R.layout.dialog_save_trip,null);
        builder.setView(view);
        TextView btnBack = view.findViewById(R.id.btn_back);
        TextView btnSave = view.findViewById(R.id.btn_save);
        TextView tvMaxSpeed = view.findViewById(R.id.tv_max_speed);
        TextView tvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        final TextView dialogTime = view.findViewById(R.id.tv_duration);

        // Max and average are taken from the displayed text, so the trip stores numbers in
        // whatever unit is on screen, without the unit name.
        final String max=maxSpeedText.getText().toString();
        final String avg=avgSpeedText.getText().toString();

        tvMaxSpeed.setText(max);
        tvAvgSpeed.setText(avg);
        final AlertDialog alertDialog=builder.create();
        // Duration reads like "2m 05s", or "45s" under a minute; hours are folded into the minute
        // count.
        if(mins>0) {
           dialogTime.setText(mins + "m " + String.format("%02d", secs)+"s");
        } else{
            dialogTime.setText(String.format("%02d", secs)+"s");
        }

        // Save clears the max and average state, stores the trip with the duration text from the
        // dialog, stops the timer and returns to MainActivity. CLEAR_TOP removes the activities
        // above MainActivity when it is already in the task.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                averageList.clear();
                maxSpeed = 0;

                DbHandler handler =new DbHandler(DigitalActivity.this);
                handler.addTrip(new Trip(trackingName,currentDate,startTripTime,endTime,dialogTime.getText().toString(),avg,max));
                customHandler.removeCallbacks(updateTimerThread);
                alertDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Back discards the trip but resets the same state and returns the same way as save.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                averageList.clear();
                maxSpeed = 0;
                customHandler.removeCallbacks(updateTimerThread);
                alertDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // A transparent window background lets the layout's own shape show as the dialog's edge.
        Window window=alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.setGravity(Gravity.CENTER);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the answer to the location-enable dialog started in enableLoc.
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // Location is now on, so getLocation can register for GPS fixes.
                        getLocation();
                        Toast.makeText(this, "Gps enabled", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(this, "Gps Canceled", Toast.LENGTH_SHORT).show();

                        // Without location the screen has nothing to show, so the activity closes.
                        finish();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the compass sensor is paused here; location updates and the timer keep running.
        SensorManage.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the compass listener again on return; it also runs right after onCreate, which
        // registered it first.
        SensorManage.registerListener(this,
                SensorManage.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the azimuth in degrees, rounded to a whole number before display.
        float Degree = Math.round(event.values[0]);
        DegreeTV.setText(Float.toString(Degree));
        // Animation for rotation of the compass
        RotateAnimation anim = new RotateAnimation(DegreeStart, -Degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Keep the compass at the last rotated angle after the animation ends
        anim.setFillAfter(true);
        // A 210 ms animation for each event, each one starting a new animation from DegreeStart.
        anim.setDuration(210);
        compassimage.startAnimation(anim);
        // Current Degree will be the starting Degree for next Animation
        // because that will be the last degree from where previous animation stopped.
        DegreeStart = -Degree;
    }
}
