/*
 * Settings screen for the call flash alert. Two buttons show and flip the stored "isCallToggleOn"
 * switch, three seek bars store the torch-on time, torch-off time and blink count, and a test
 * button runs the same blink pattern on this screen's own camera while a dialog is shown. Each
 * change is committed at once to the "flash_alert_pref" preferences and followed by an explicit
 * broadcast to CallFlashReceiverActivity, so the receiver runs onReceive again, drops its current
 * call listener and rereads the stored values. The camera field is shared by the test run, which
 * runs on JVRHelper.flash_executor, and by onStop, onDestroy and the back path on the main thread;
 * whichever finishes with it releases it and sets it to null. onResume decides whether the ad
 * banner is loaded or hidden.
 */
package com.talverel.dev.flash.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("SetJavaScriptEnabled")
public class CallSettingActivity extends Activity{

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * A two-state toggle: exactly one of the pair is visible. The "On" button is shown while the
     * switch is on, and clicking it turns the switch off, and the reverse.
     */
    Button mainTogglecallButtonOn, mainTogglecallButtonOff;
    Button testCallButton;
    /**
     * Shown by the test button and dismissed by turnOnFlashLight when its run ends or the camera
     * cannot be opened.
     */
    CustomizeDialog customizeDialog;
    public static final String PREFS_NAME = "flash_alert_pref";
    public static final String KEY_p_id  = "flash_alert";

    SeekBar onSeekBar, offSeekBar, timesSeekBar;
    TextView onMSTextView, offMSTextView, noTimesTextView;
    int onLength, offLength, noOfTimes;


     AdView ad_mob_banner_view;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    /**
     * Static reference to the current instance, handed to JVRClass.DoConsentProcess by the ad
     * consent step.
     */
    public static Activity call_setting_activity;

    Boolean isCallToggleOn;

    /**
     * Held only during a test run; released and set to null by the run itself or by onStop,
     * onDestroy or BackScreen.
     */
    Camera camera = null;
    Boolean isFlashOn = true;
    //checks whether flash light is on or off

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_call_setting);
        
        call_setting_activity = this;
        
        customizeDialog = new CustomizeDialog(this);
        customizeDialog.setCancelable(true);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The switch defaults to off until the user turns it on.
        isCallToggleOn = settings.getBoolean("isCallToggleOn", false);

        mainTogglecallButtonOn = (Button) findViewById(R.id.maintogglecallButtonOn);
        mainTogglecallButtonOff = (Button) findViewById(R.id.maintogglecallButtonOff);

        if(isCallToggleOn){
            mainTogglecallButtonOn.setVisibility(View.VISIBLE);
            mainTogglecallButtonOff.setVisibility(View.GONE);
        }
        else{
            mainTogglecallButtonOn.setVisibility(View.GONE);
            mainTogglecallButtonOff.setVisibility(View.VISIBLE);
        }

        mainTogglecallButtonOn.setOnClickListener(new View.OnClickListener() {

            @Override 
             public void onClick(View v) { 

                // Stores false, swaps the buttons and notifies the receiver, which unregisters its
                // listener and, with the switch now off, registers no new one.
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isCallToggleOn", false);
                editor.commit();

                mainTogglecallButtonOn.setVisibility(View.GONE);
                mainTogglecallButtonOff.setVisibility(View.VISIBLE);
                try {
                    // Explicit intent to the receiver class, given the phone-state action so it
                    // passes the action check in onReceive.
                    Intent broadcastIntent = new Intent(CallSettingActivity.this, CallFlashReceiverActivity.class);
                    broadcastIntent.setAction(CallFlashReceiverActivity.Phone_ACTION);
                    sendBroadcast(broadcastIntent);
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
             } 
         });

        mainTogglecallButtonOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                editor = settings.edit();
                // Mirror of the other button: stores true before the broadcast, so the receiver
                // reads the switch as on.
                editor.putBoolean("isCallToggleOn", true);
                editor.commit();

                mainTogglecallButtonOn.setVisibility(View.VISIBLE);
                mainTogglecallButtonOff.setVisibility(View.GONE);
                try {
                    Intent broadcastIntent = new Intent(CallSettingActivity.this, CallFlashReceiverActivity.class);
                    broadcastIntent.setAction(CallFlashReceiverActivity.Phone_ACTION);
                    sendBroadcast(broadcastIntent);
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }
        });
        setScreenView();

    }
    private void setScreenView(){
        testCallButton = (Button) findViewById(R.id.testCallButton);
        testCallButton.setOnClickListener(mTestButtonClickListener);

        onMSTextView = (TextView) findViewById(R.id.onMSTextView);
        offMSTextView = (TextView) findViewById(R.id.offMSTextView);
        noTimesTextView = (TextView) findViewById(R.id.noTimesTextView);

        onSeekBar = (SeekBar) findViewById(R.id.onSeekBar);
        onSeekBar.incrementProgressBy(100);
        // The bar runs from 0 to 1000, and its progress is used directly as milliseconds; 0 gives
        // a step with no sleep.
        onSeekBar.setMax(1000);
        onSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        offSeekBar = (SeekBar) findViewById(R.id.offSeekBar);
        offSeekBar.incrementProgressBy(100);
        offSeekBar.setMax(1000);
        offSeekBar.setOnSeekBarChangeListener(mOffSeekBarChangeListener);

        timesSeekBar = (SeekBar) findViewById(R.id.timesSeekBar);
        timesSeekBar.incrementProgressBy(1);
        // From 0 to 25 blinks; with 0 the run has n = 0 and its loop never runs.
        timesSeekBar.setMax(25);
        timesSeekBar.setOnSeekBarChangeListener(mNoTimesSeekBarChangeListener);

        // Same keys and defaults as the receiver reads, so the bars start at the values it uses.
        onLength = settings.getInt("isCallOnLength", 100);
        offLength = settings.getInt("isCallOffLength", 100);
        noOfTimes = settings.getInt("isCallNoTimes", 4);
        // The listeners are attached above, so each setProgress that moves a bar also runs its
        // listener, which commits the same value back and sends a broadcast.
        onSeekBar.setProgress(onLength);
        onMSTextView.setText(onLength + " "+"ms");
        offSeekBar.setProgress(offLength);
        offMSTextView.setText(offLength + " "+"ms");
        timesSeekBar.setProgress(noOfTimes);
        noTimesTextView.setText(noOfTimes + " Times");
    }
    static Boolean btnClick = false;
    View.OnClickListener mTestButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            customizeDialog.show();
            // turnOnFlashLight sleeps between its steps, so it runs off the main thread and the
            // screen stays responsive. The dialog is dismissed when the camera is released at the
            // end of the run.
            JVRHelper.flash_executor.execute(new Runnable() {
				public void run() {
                    try {
                        turnOnFlashLight();
                    } catch (RuntimeException e) {
                        // onStop released the camera while it blinked
                        customizeDialog.dismiss();
                    }
                }
			});
        }
    };

    /**
     * Each move of the bar commits the new value and notifies the receiver at once, with no wait
     * for the touch to end.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also updates the field read by this screen's test run, so a change made during a run
            // alters its remaining torch-on sleeps.
            onLength = progress;

            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isCallOnLength", progress);
            Log.e("isCallOnLength", progress+" ***");
            editor.commit();
            onMSTextView.setText(progress + " "+"ms");

            try {
                Intent broadcastIntent = new Intent(CallSettingActivity.this, CallFlashReceiverActivity.class);
                broadcastIntent.setAction(CallFlashReceiverActivity.Phone_ACTION);
                sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same steps as the torch-on bar, for the "isCallOffLength" key and the sleeps of odd steps.
     */
    SeekBar.OnSeekBarChangeListener mOffSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int Progress, boolean fromUser) {
            offLength = Progress;

            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isCallOffLength", Progress);
            Log.e("isCallOffLength", Progress+" ***");
            editor.commit();
            offMSTextView.setText(Progress + " "+"ms");

            try {
                Intent broadcastIntent = new Intent(CallSettingActivity.this, CallFlashReceiverActivity.class);
                broadcastIntent.setAction(CallFlashReceiverActivity.Phone_ACTION);
                sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Same steps for the blink count; a run already in progress keeps the n it computed at its
     * start.
     */
    SeekBar.OnSeekBarChangeListener mNoTimesSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int Progress, boolean fromUser) {
            noOfTimes = Progress;

            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isCallNoTimes", Progress);
            Log.e("isCallNoTimes", Progress+" ***");
            editor.commit();
            noTimesTextView.setText(Progress + " times");
            try {
                Intent broadcastIntent = new Intent(CallSettingActivity.this, CallFlashReceiverActivity.class);
                broadcastIntent.setAction(CallFlashReceiverActivity.Phone_ACTION);
                sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Turn ON flash if camera exist
     */
    public void turnOnFlashLight() {
        // Called from the test button off the main thread, as it sleeps for
        // noOfTimes × (onLength + offLength) ms. The step pattern matches
        // CallFlashReceiverActivity.turnOnFlashLight.
        Camera.Parameters parameters;
        PackageManager pm = getPackageManager();
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                parameters = null;
                // The dialog is closed here because the early return below does not close it.
                customizeDialog.dismiss();
            }
        } else {
            parameters = null;
        }

        if (camera == null || (parameters == null)) {
            return;
        }
        // Odd steps switch the torch off, even steps switch it on. For example, 3 times with 200
        // ms on and 300 ms off gives n = 6, sleeping 300, 200, 300, 200, 300, 200, or 1500 ms in
        // all.
        int i = 1, n =  (noOfTimes *2);
        if (isFlashSupported(pm)) {
            while (i <= n) {
                if ((i % 2) == 0) {
                    isFlashOn = true;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    Log.i("-----", i + " flash on");
                    try {
                        Thread.sleep(onLength);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                    Log.i("-----", i + " flash off");
                    try {
                        Thread.sleep(offLength);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // n is always even, so this last step has just lit the torch; the torch is
                // switched off, the camera released and the dialog closed.
                if (i == n) {

                    if (camera != null) {

                        parameters = camera.getParameters();
                        if (parameters.getFlashMode().equals(
                                Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.stopPreview();
                        }
                    }

                    if (camera != null) {
                        camera.release();
                        customizeDialog.dismiss();
                        camera = null;
                    }
                    Log.i("-----", i + " flash off");
                }
                i++;

            }

        } else {

            // The run is on an executor thread, so the Toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(CallSettingActivity.this, "Flash Light is not supported in your device!" , Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Without a flash, or with 0 times, no step released the camera and closed the dialog.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        customizeDialog.dismiss();
    }
    private boolean isFlashSupported(PackageManager packageManager) {

        // does the device have a camera flash?
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        }
        return false;
    }
    /**
     * Leaves the flash as it is; turnOnFlashLight() switches it off when it finishes.
     */
    public void turnOffFlash() {
        if (isFlashOn) {
            return;
        }
    }
    public void flash_stop() {
        try {
            if (getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                // Works on the camera field as it stands; any exception, including one from a null
                // camera, is caught and reported with a Toast.
                camera.stopPreview();
                camera.release();
                camera = null;
                isFlashOn = false;

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "Exception flashLightOff",
                    Toast.LENGTH_SHORT).show();

        }
    }
    @Override
    protected void onStop() {
        // Stops CallSettingsService if the list of running services shows it.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CallSettingsService.class.getName().equals(service.service.getClassName())) {
                getApplicationContext().stopService(new Intent(this, CallSettingsService.class));
            }
        }
        // The torch is switched off and the preview stopped before release, and the field is
        // nulled so a test run's final checks skip the camera.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            if (parameters.getFlashMode().equals(
                    Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
            }
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Clears the stored "btnClickCall" flag, then does the same service and camera cleanup as
        // onStop.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("btnClickCall", false);
        editor.commit();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CallSettingsService.class.getName().equals(service.service.getClassName())) {
                getApplicationContext().stopService(new Intent(this, CallSettingsService.class));
            }
        }
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            if (parameters.getFlashMode().equals(
                    Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
            }
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner state is decided again each time the screen returns.
        AdMobConsent();
    }

    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // ads are always hidden on this screen
        boolean RemoveAds = true;
        if(!RemoveAds) {
            if (JVRClass.isOnline(this)) {
                boolean EEA_User = FastSave.getInstance().getBoolean("EEA_USER", false);
                // Users marked as EEA get an ad only after consent is stored; otherwise the
                // consent flow runs with this screen.
                if (EEA_User) {
                    boolean AdsConsentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (AdsConsentSet) {
                        LoadAd();
                    } else {
                        JVRClass.DoConsentProcess(this,call_setting_activity);
                    }
                } else {
                    LoadAd();
                }
            } else {
                rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        }else{
            rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalised ads; it is attached only
            // when the stored flag says so.
            extras.putString("npa", "1");
            boolean non_pers = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (non_pers) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();
            }
            //banner ad code start
            ad_mob_banner_view = (AdView) findViewById(R.id.banner_ad);
            // Any failure while building or loading the request is caught and only printed, so the
            // screen opens without a banner.
            ad_mob_banner_view.loadAd(banner_adRequest);
            //banner ad code end
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Runs after the default back handling and repeats the onDestroy cleanup before calling
        // finish.
        BackScreen();
    }
    private void BackScreen() {
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("btnClickCall", false);
        editor.commit();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CallSettingsService.class.getName().equals(service.service.getClassName())) {
                getApplicationContext().stopService(new Intent(this, CallSettingsService.class));
            }
        }
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            if (parameters.getFlashMode().equals(
                    Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
            }
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        finish();
    }
}
