/*
 * Lets the user set and try a torch blink pattern for status-bar alerts, and switch that alert on
 * or off. Three seek bars write the on time, off time and repeat count to the flash_alert_pref
 * preferences on each change. The same values are kept in fields that the test button's background
 * task reads. The toggle pair shows one button at a time, stored as isStatusbarToggleOn. Turning
 * it on needs the stored onServiceConnected flag; without it, a dialog opens the system
 * accessibility settings, and onResume reloads both flags so the toggle is redrawn from stored
 * state on return.
 */
package com.talverel.dev.flash.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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

public class StatusBarSettingsActivity extends Activity {

    CustomizeDialog customizeDialog;
    Button testStatusbarButton;
    Button mainTogglenotiButtonOn, mainTogglenotiButtonOff;
    SeekBar onStatusbarSeekBar, offStatusbarSeekBar, timesStatusbarSeekBar;
    TextView onMsStatusbarTextView, offMsStatusbarTextView, noTimesStatusbarTextView;
    /**
     * Opened at the start of each test run and set back to null once released, so null means no
     * run holds the camera.
     */
    Camera camera = null;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Current pattern values: on ms, off ms and repeat count. Seek-bar listeners write them on the
     * UI thread and turnOnFlashLight reads them on the executor thread.
     */
    int onLength, offLength, noOfTimes;
    /**
     * One preference file holds the toggle flags, the pattern keys and onServiceConnected.
     */
    public static final String PREFS_NAME = "flash_alert_pref";
    public static final String KEY_p_id = "flash_alert";
    /**
     * Cached copies of the stored flags, read in onCreate and read again in onResume.
     */
    Boolean isonServiceConnected, isStatusbarToggleOn;
    RelativeLayout rel_ad_layout;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest;

    Boolean isFlashOn = true;

    Dialog accessibility_dialog;
    Button accessibility_dialog_btn_yes, accessibility_dialog_btn_no;
    TextView accessibility_dialog_txt_header, accessibility_dialog_txt_message;
    String accessibility_dialog_header, accessibility_dialog_message;

    /**
     * Static handle to the latest instance, passed to JVRClass.DoConsentProcess along with this.
     */
    public static Activity status_bar_setting_activity;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_statusbar_settings);

        status_bar_setting_activity = StatusBarSettingsActivity.this;

        customizeDialog = new CustomizeDialog(this);
        customizeDialog.setCancelable(true);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        isStatusbarToggleOn = settings.getBoolean("isStatusbarToggleOn", false);
        isonServiceConnected = settings.getBoolean("onServiceConnected", false);

        mainTogglenotiButtonOn = findViewById(R.id.maintogglenotiButtonOn);
        mainTogglenotiButtonOff = findViewById(R.id.maintogglenotiButtonOff);
        // The On button is visible while the alert is enabled, so tapping it disables the alert
        // and swaps in the Off button.
        mainTogglenotiButtonOn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isStatusbarToggleOn", false);
                // commit writes to disk before returning, unlike apply.
                editor.commit();
                mainTogglenotiButtonOn.setVisibility(View.GONE);
                mainTogglenotiButtonOff.setVisibility(View.VISIBLE);
            }
        });


        mainTogglenotiButtonOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Enabling is allowed only once onServiceConnected is stored as true; the cached
                // value is refreshed in onResume.
                if (isonServiceConnected) {
                    settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    editor = settings.edit();
                    editor.putBoolean("isStatusbarToggleOn", true);
                    // Enabling the status-bar alert also switches on application filtering in the
                    // same commit.
                    editor.putBoolean("isApplicationFilteringToggleOn", true);
                    editor.commit();
                    mainTogglenotiButtonOn.setVisibility(View.VISIBLE);
                    mainTogglenotiButtonOff.setVisibility(View.GONE);

                } else {

                    String title = "Notification Accessibility";
                    String message = "Use Screen Notifications?\nIf you turn on Notification, Your device display statusbar notification.";
                    // Without the service flag, nothing is stored; the dialog only offers to open
                    // accessibility settings.
                    ConformAccessibilityDialog(title, message);
                }
            }
        });

        setScreenView();
    }

    private void setScreenView() {

        testStatusbarButton = findViewById(R.id.testStatusbarButton);
        testStatusbarButton.setOnClickListener(mTestButtonClickListener);

        onStatusbarSeekBar = findViewById(R.id.onStatusbarSeekBar);
        onStatusbarSeekBar.incrementProgressBy(100);
        // The progress range 0 to 1000 is the phase length in ms; 0 makes that phase sleep 0 ms.
        onStatusbarSeekBar.setMax(1000);
        onStatusbarSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        offStatusbarSeekBar = findViewById(R.id.offStatusbarSeekBar);
        offStatusbarSeekBar.incrementProgressBy(100);
        offStatusbarSeekBar.setMax(1000);
        offStatusbarSeekBar.setOnSeekBarChangeListener(mOffSeekBarChangeListener);

        timesStatusbarSeekBar = findViewById(R.id.timesStatusbarSeekBar);
        timesStatusbarSeekBar.incrementProgressBy(1);
        // Repeat count 0 to 25, so turnOnFlashLight runs at most 50 steps.
        timesStatusbarSeekBar.setMax(25);
        timesStatusbarSeekBar.setOnSeekBarChangeListener(mNoTimesSeekBarChangeListener);

        onMsStatusbarTextView = findViewById(R.id.onMsStatusbarTextView);
        offMsStatusbarTextView = findViewById(R.id.offMsStatusbarTextView);
        noTimesStatusbarTextView = findViewById(R.id.noTimesStatusbarTextView);

        // Defaults when nothing is stored: 100 ms on, 100 ms off, 4 times.
        onLength = settings.getInt("isStatusbarOnLength", 100);
        offLength = settings.getInt("isStatusbarOffLength", 100);
        noOfTimes = settings.getInt("isStatusbarNoTimes", 4);


        // The listeners are already attached, so setProgress may call onProgressChanged, which
        // stores the same value again and sets the label. The setText after each call gives the
        // final label, e.g. "4 Times" rather than "4 times".
        onStatusbarSeekBar.setProgress(onLength);
        onMsStatusbarTextView.setText(onLength + " ms");
        offStatusbarSeekBar.setProgress(offLength);
        offMsStatusbarTextView.setText(offLength + " ms");
        timesStatusbarSeekBar.setProgress(noOfTimes);
        noTimesStatusbarTextView.setText(noOfTimes + " Times");
    }

    /**
     * The flash pattern and its sleeps run off the main thread, so the screen stays
     * responsive. With the defaults (4 times, 100/100 ms), the sleeps add up to about 800 ms.
     */
    View.OnClickListener mTestButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            JVRHelper.flash_executor.execute(new Runnable() {
                public void run() {
                    turnOnFlashLight();
                }
            });
        }
    };

    /**
     * Every change, including the programmatic ones from setScreenView, updates the field, commits
     * the preference and refreshes the label; fromUser is ignored.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            onLength = progress;
            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isStatusbarOnLength", progress);
            Log.e("isStatusbarOnLength", progress + " ***");
            editor.commit();
            onMsStatusbarTextView.setText(progress + " ms");
        }
    };

    /**
     * Same steps as the on-time listener, for the off phase under key isStatusbarOffLength.
     */
    SeekBar.OnSeekBarChangeListener mOffSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            offLength = progress;
            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isStatusbarOffLength", progress);
            Log.e("isStatusbarOffLength", progress + " ***");
            editor.commit();
            offMsStatusbarTextView.setText(progress + " ms");
        }
    };

    /**
     * Same steps for the repeat count under key isStatusbarNoTimes.
     */
    SeekBar.OnSeekBarChangeListener mNoTimesSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            noOfTimes = progress;

            settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isStatusbarNoTimes", progress);
            Log.e("isStatusbarNoTimes", progress + " ***");
            editor.commit();

            noTimesStatusbarTextView.setText(progress + " times");
        }
    };

    /**
     * Flashes the torch noOfTimes times using onLength and offLength. The steps alternate off, on,
     * off, on and so on. Example: noOfTimes 4 gives loopCount 8, with off at steps 1, 3, 5, 7 and
     * on at 2, 4, 6, 8. The torch is then switched off and the camera released, so the next call
     * opens it again. With noOfTimes 0, the loop runs no steps and the camera is released after it.
     */
    public void turnOnFlashLight() {

        // Runs on the flash executor thread, not the UI thread, so UI work below must be posted
        // back.
        PackageManager pm = getApplicationContext().getPackageManager();
        Camera.Parameters params = null;

        // Camera.open returns the first back-facing camera, or null when there is none. It throws
        // RuntimeException when it cannot connect, e.g. while another app holds the camera. Either
        // case leaves camera or params null, and the body below is skipped.
        if(camera == null) {
            try{
                camera = Camera.open();
                params = camera.getParameters();
            }catch (RuntimeException exp){
                exp.printStackTrace();
            }
        }

        if (camera != null && params != null) {


            if (isFlashSupported(pm)) {
                // Example: noOfTimes 1 gives loopCount 2. Step 1 is off for offLength, step 2 is
                // on for onLength, and then the torch is switched off and the camera released.
                // That is one blink of about offLength + onLength ms.
                int loopCount = noOfTimes * 2;

                for (int i = 1; i <= loopCount; i++) {


                    // Odd steps switch the torch off and even steps switch it on.
                    if (i % 2 == 0) {
                        isFlashOn = true;
                        // The torch is lit with the preview started, and it is turned off with the
                        // preview stopped.
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                        camera.setParameters(params);
                        camera.startPreview();
                        Log.i("-----", i + " flash on");

                        try {
                            // Blocks this worker thread for the on phase. An interrupt only prints
                            // the trace, and the loop goes on.
                            Thread.sleep(onLength);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {

                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        camera.stopPreview();
                        Log.i("-----", i + " flash off");

                        try {
                            Thread.sleep(offLength);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    // True only on the last step. The torch is switched off and the camera
                    // released at that point.
                    if (i == loopCount) {

                        if (camera != null) {
                            params = camera.getParameters();
                            // The last step is always even, so the torch was just lit and is
                            // switched off here before release.
                            if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(params);
                                camera.stopPreview();
                            }
                        }

                        if (camera != null) {
                            // Releasing frees the camera for other apps and the next test. Setting
                            // the field to null lets the next call reopen it.
                            camera.release();
                            camera = null;
                            customizeDialog.dismiss();
                        }

                        Log.i("-----", i + " flash off");
                    }

                }
            } else {
                // A Toast has to be shown on the UI thread, and this method runs on the executor.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(StatusBarSettingsActivity.this, "Flash Light is not supported in your device!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Without a flash, or with 0 times, no step released the camera.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * True when the package manager reports FEATURE_CAMERA_FLASH. It is checked only after the
     * camera has opened.
     */
    private boolean isFlashSupported(PackageManager packageManager) {
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        }
        return false;
    }

    public void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null) {
                return;
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
    }


    private void ConformAccessibilityDialog(String title, String message) {
        // Each call builds a new dialog. The fields hold the latest views for the button
        // listeners.
        accessibility_dialog = new Dialog(StatusBarSettingsActivity.this, R.style.TransparentBackground);
        accessibility_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accessibility_dialog.setContentView(R.layout.dialog_conform);

        accessibility_dialog_btn_yes = accessibility_dialog.findViewById(R.id.dialog_conform_btn_yes);
        accessibility_dialog_btn_no = accessibility_dialog.findViewById(R.id.dialog_conform_btn_no);
        accessibility_dialog_txt_header = (TextView) accessibility_dialog.findViewById(R.id.dialog_conform_txt_header);
        accessibility_dialog_txt_message = (TextView) accessibility_dialog.findViewById(R.id.dialog_conform_txt_message);
        // Loads the font at JVRHelper.font_path from assets and applies it to the two buttons and
        // two texts.
        Typeface tf = Typeface.createFromAsset(getAssets(), JVRHelper.font_path);
        accessibility_dialog_btn_yes.setTypeface(tf);
        accessibility_dialog_btn_no.setTypeface(tf);
        accessibility_dialog_txt_header.setTypeface(tf);
        accessibility_dialog_txt_message.setTypeface(tf);

        accessibility_dialog_btn_yes.setText("Ok");
        accessibility_dialog_btn_no.setText("Cancel");
        accessibility_dialog_header = title;
        accessibility_dialog_message = message;
        accessibility_dialog_txt_header.setText(accessibility_dialog_header);
        accessibility_dialog_txt_message.setText(accessibility_dialog_message);

        accessibility_dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system accessibility settings. The On button shown here is not stored,
                // so onResume redraws the toggle from isStatusbarToggleOn when the user comes
                // back.
                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);

                mainTogglenotiButtonOn.setVisibility(View.VISIBLE);
                mainTogglenotiButtonOff.setVisibility(View.GONE);
                accessibility_dialog.dismiss();
            }
        });

        accessibility_dialog_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accessibility_dialog.dismiss();
            }
        });

        accessibility_dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdMobConsent();

        // Read again because the user may return from accessibility settings with
        // onServiceConnected changed.
        isonServiceConnected = settings.getBoolean("onServiceConnected", false);
        isStatusbarToggleOn = settings.getBoolean("isStatusbarToggleOn", false);
        // Exactly one of the two toggle buttons is visible, matching the stored flag.
        mainTogglenotiButtonOn.setVisibility(isStatusbarToggleOn ? View.VISIBLE : View.GONE);
        mainTogglenotiButtonOff.setVisibility(isStatusbarToggleOn ? View.GONE : View.VISIBLE);
    }


    /**
     * Chooses what to do about the banner. Offline hides the ad layout, EEA users without stored
     * consent go to JVRClass.DoConsentProcess, and the others load an ad. With isRemovedAds forced
     * true, only the last else runs and the ad layout is hidden.
     */
    private void AdMobConsent() {

        Boolean isRemovedAds = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // ads are always treated as removed
        isRemovedAds = true;

        if (!isRemovedAds) {

            if (JVRClass.isOnline(StatusBarSettingsActivity.this)) {

                Boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (isEEA) {

                    Boolean isConsent = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (isConsent) {
                        LoadAd();
                    } else {
                        JVRClass.DoConsentProcess(StatusBarSettingsActivity.this, status_bar_setting_activity);
                    }
                } else {
                    LoadAd();

                }
            } else {

                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);

            }

        } else {
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);

        }

    }

    private void LoadAd() {
        // Any failure while building or loading the request is printed, not thrown.
        try {

            Bundle extras = new Bundle();
            // "npa" set to "1" is the AdMob extra for non-personalized ads. The bundle is attached
            // only when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");

            Boolean isNon_Personalize_Ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (isNon_Personalize_Ads) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            } else {
                banner_adRequest = new AdRequest.Builder()
                        .build();

            }

            ad_mob_banner_view = (AdView) findViewById(R.id.banner_ad);
            ad_mob_banner_view.loadAd(banner_adRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
