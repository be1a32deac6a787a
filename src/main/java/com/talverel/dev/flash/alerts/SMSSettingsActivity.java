/*
 * Lets the user switch the SMS flash alert on or off, set the on and off pulse lengths and the
 * pulse count, and run a test blink on the camera flash. onCreate reads the stored switch state
 * and wires the two toggle buttons, then calls setScreenView, which restores the three seek bars
 * from the same preferences file. Every button or bar change is committed to that file at once.
 * The test button shows a dialog and hands turnOnFlashLight to a shared executor, which reads
 * onLength, offLength, noOfTimes and the camera field while the UI thread may still change them.
 * Each resume decides whether the banner ad area is shown or hidden.
 */
package com.talverel.dev.flash.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * Settings screen for the SMS flash alert. It stores the on/off switch, the on and
 * off pulse lengths in ms, and the pulse count in the "flash_alert_pref" preferences that
 * SMSFlashReceiver is pointed at.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SMSSettingsActivity extends Activity {

    /**
     * Preferences file holding the keys isSMSToggleOn, isSMSOnLength, isSMSOffLength and
     * isSMSNoTimes, all of which are read and written in this class.
     */
    public static final String PREFS_NAME = "flash_alert_pref";
    public static final String KEY_p_id = "flash_alert";

    TextView onMsSMSTextView;
    TextView offMsSMSTextView;
    TextView noTimesSMSTextView;
    /**
     * These three fields are set from preferences in setScreenView and from each bar's listener,
     * and turnOnFlashLight reads them on the executor thread.
     */
    int onLength;
    int offLength;
    int noOfTimes;

    /**
     * Held only while a test blink runs: turnOnFlashLight opens it when it is null and sets it
     * back to null after release.
     */
    Camera camera = null;
    Boolean isFlashOn = true;

    SeekBar onSMSSeekBar;
    SeekBar offSMSSeekBar;
    SeekBar timesSMSSeekBar;

    Button testSMSButton;
    Button mainTogglesmsButtonOn, mainTogglesmsButtonOff;

    CustomizeDialog customizeDialog;

    /**
     * Static reference to the most recently created instance, passed to the consent process in
     * AdMobConsent.
     */
    public static Activity sms_setting_activity;

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    Boolean isSMSToggleOn;


    RelativeLayout rel_ad_layout;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sms_settings);

        sms_setting_activity = this;
        // Every listener below reopens the same file by PREFS_NAME.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Defaults to false when nothing has been stored, so a fresh install shows the off button.
        isSMSToggleOn = settings.getBoolean("isSMSToggleOn", false);
        mainTogglesmsButtonOn = (Button) findViewById(R.id.maintogglesmsButtonOn);
        mainTogglesmsButtonOff = (Button) findViewById(R.id.maintogglesmsButtonOff);


        // Exactly one of the two buttons is visible at a time. The visible one reflects the stored
        // state, and clicking it stores the opposite state.
        if (isSMSToggleOn == true) {
            mainTogglesmsButtonOn.setVisibility(View.VISIBLE);
            mainTogglesmsButtonOff.setVisibility(View.GONE);
        }
        else
        {
            mainTogglesmsButtonOn.setVisibility(View.GONE);
            mainTogglesmsButtonOff.setVisibility(View.VISIBLE);
        }

        // The visible "on" button turns the alert off. It stores false, swaps the buttons, then
        // sends an explicit broadcast to SMSFlashReceiver with the SMS_RECEIVED action; any
        // exception from sending is only logged.
        mainTogglesmsButtonOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                settings = SMSSettingsActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isSMSToggleOn", false);
                // commit writes synchronously, so the new value is stored before the broadcast
                // below is sent.
                editor.commit();

                mainTogglesmsButtonOn.setVisibility(View.GONE);
                mainTogglesmsButtonOff.setVisibility(View.VISIBLE);

                try{

                    Intent newIntent = new Intent(SMSSettingsActivity.this, SMSFlashReceiver.class);
                    newIntent.setAction("android.provider.Telephony.SMS_RECEIVED");
                    SMSSettingsActivity.this.sendBroadcast(newIntent);

                }catch(Exception e){
                    Log.e("Exception", e.toString());
                }
            }
        });

        // Mirror of the listener above: it stores true, shows the on button and sends the same
        // broadcast.
        mainTogglesmsButtonOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                settings = SMSSettingsActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("isSMSToggleOn", true);
                editor.commit();

                mainTogglesmsButtonOn.setVisibility(View.VISIBLE);
                mainTogglesmsButtonOff.setVisibility(View.GONE);

                try{

                    Intent newIntent = new Intent(SMSSettingsActivity.this, SMSFlashReceiver.class);
                    newIntent.setAction("android.provider.Telephony.SMS_RECEIVED");
                    SMSSettingsActivity.this.sendBroadcast(newIntent);

                }catch(Exception e){
                    Log.e("Exception", e.toString());
                }
            }
        });



        // Created once and reused by every test; it is cancelable, so the user can close it before
        // the blink sequence ends.
        customizeDialog = new CustomizeDialog(this);
        customizeDialog.setCancelable(true);





        // Must run after settings is assigned above, because setScreenView reads the stored
        // lengths and count from it.
        setScreenView();



    }

    private void setScreenView()
    {


        testSMSButton = (Button) findViewById(R.id.testSMSButton);
        testSMSButton.setOnClickListener(mTestButtonClickListener);

        onSMSSeekBar = (SeekBar) findViewById(R.id.onSMSSeekBar);
        // Both duration bars range from 0 to 1000 ms. A 0 ms step gives a zero-length sleep, so
        // turnOnFlashLight does not pause on that step.
        onSMSSeekBar.incrementProgressBy(100);
        onSMSSeekBar.setMax(1000);
        onSMSSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        offSMSSeekBar = (SeekBar) findViewById(R.id.offSMSSeekBar);
        offSMSSeekBar.incrementProgressBy(100);
        offSMSSeekBar.setMax(1000);
        offSMSSeekBar.setOnSeekBarChangeListener(mOffSeekBarChangeListener);

        timesSMSSeekBar = (SeekBar) findViewById(R.id.timesSMSSeekBar);
        timesSMSSeekBar.incrementProgressBy(1);
        // The count bar ranges from 0 to 25 blinks. With 0, turnOnFlashLight runs no loop steps.
        timesSMSSeekBar.setMax(25);
        timesSMSSeekBar.setOnSeekBarChangeListener(mNoTimesSeekBarChangeListener);

        onMsSMSTextView = (TextView) findViewById(R.id.onMsSMSTextView);
        offMsSMSTextView = (TextView) findViewById(R.id.offMsSMSTextView);
        noTimesSMSTextView = (TextView) findViewById(R.id.noTimesSMSTextView);




        // Defaults when nothing is stored are 100 ms on, 100 ms off and 4 blinks.
        onLength = settings.getInt("isSMSOnLength", 100);
        offLength = settings.getInt("isSMSOffLength", 100);
        noOfTimes = settings.getInt("isSMSNoTimes", 4);

        // The listeners are attached before these setProgress calls. Restoring a value that
        // differs from the bar's current progress therefore fires onProgressChanged, which writes
        // the same value back and sets the label.
        onSMSSeekBar.setProgress(onLength);
        onMsSMSTextView.setText(onLength + " ms");

        offSMSSeekBar.setProgress(offLength);
        offMsSMSTextView.setText(offLength + " ms");

        timesSMSSeekBar.setProgress(noOfTimes);
        noTimesSMSTextView.setText(noOfTimes + " Times");




    }


    /**
     * The dialog is shown on the UI thread before the blink starts. turnOnFlashLight dismisses it
     * when the sequence ends or when the camera fails to open.
     */
    View.OnClickListener mTestButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            customizeDialog.show();

            // The flash sequence sleeps between its steps, so it runs off the main thread and the
            // screen stays responsive.
            JVRHelper.flash_executor.execute(new Runnable() {
                @Override
                public void run() {

                    turnOnFlashLight();

                }
            });

        }
    };

    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // All three bar listeners follow the same pattern: update the field, commit the value
            // under its own key, then refresh the label. Because commit runs on every progress
            // change, dragging a bar writes the file many times.
            onLength = progress;

            settings = SMSSettingsActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isSMSOnLength", progress);
            Log.e("isSMSOnLength", progress + " ***");
            editor.commit();

            onMsSMSTextView.setText(onLength + " ms");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    SeekBar.OnSeekBarChangeListener mOffSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // turnOnFlashLight sleeps for this value after each off step.
            offLength = progress;

            settings = SMSSettingsActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isSMSOffLength", progress);
            Log.e("isSMSOffLength", progress + " ***");
            editor.commit();

            offMsSMSTextView.setText(offLength + " ms");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    SeekBar.OnSeekBarChangeListener mNoTimesSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // turnOnFlashLight runs twice this many steps.
            noOfTimes = progress;

            settings = SMSSettingsActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            editor = settings.edit();
            editor.putInt("isSMSNoTimes", progress);
            Log.e("isSMSNoTimes", progress + " ***");
            editor.commit();

            noTimesSMSTextView.setText(noOfTimes + " times");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };



    /**
     * Blinks the flash noOfTimes times, then turns it off, releases the camera and dismisses the
     * dialog. Each step sleeps on the calling thread, off the main thread. Example with defaults
     * (4 times, 100/100 ms): 8 steps going off, on, off, on and so on, about 800 ms in total.
     */
    public void turnOnFlashLight() {

        PackageManager pm = getApplicationContext()
                .getPackageManager();

        // Stays null unless the camera is opened here. If a camera is still held from an earlier
        // run, the check below returns without blinking.
        Camera.Parameters parameters = null;

        // open the camera only if it is not already held
        if (camera == null) {
            try  {

                // Camera.open throws RuntimeException when the camera cannot be opened, for
                // example when another app holds it. In that case the dialog is closed and the
                // check below returns.
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                customizeDialog.dismiss();
            }
        }

        if (camera == null || parameters == null) {
            return;
        }

        // First Checking, if device has flash
        // Otherwise don't perform any operation
        if (isFlashSupported(pm)) {
            // Each blink is an off step followed by an on step. For example, 3 times gives
            // loopLength 6, with steps 1, 3 and 5 off and steps 2, 4 and 6 on.
            int loopLength=noOfTimes*2;


            for (int i = 1; i <= loopLength; i++) {


                // Torch mode only takes effect once the parameters are applied and the preview is
                // started. An interrupt during a sleep is only printed, so the loop continues with
                // the next step.
                if(i%2==0)
                {
                    isFlashOn=true;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();

                    Log.i("-----", i + " flash on");

                    try {
                        Thread.sleep(onLength);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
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


                // loopLength is even, so the last step is always an on step. This block switches
                // the torch off if it is still in torch mode, releases the camera and closes the
                // dialog.
                if (i==loopLength) {

                    if (camera != null) {
                        // Parameters are fetched fresh from the camera instead of reusing the
                        // local copy, so the check sees the mode the camera reports.
                        parameters = camera.getParameters();
                        if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.stopPreview();
                        }
                    }
                    if (camera != null) {
                        camera.release();
                        camera = null;

                        customizeDialog.dismiss();

                    }
                    Log.i("-----", i + " flash off");
                }
            }
        } else {
            // turnOnFlashLight runs on the executor thread, so the toast is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SMSSettingsActivity.this, "Flash Light is not supported in your device!", Toast.LENGTH_SHORT).show();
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

    /**
     * Reports only whether the device declares the camera flash feature; it does not open the
     * camera.
     */
    private boolean isFlashSupported(PackageManager pm) {

        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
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
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the ad area is re-evaluated whenever the screen returns to the
        // foreground.
        AdMobConsent();
    }

    private void AdMobConsent() {

        boolean removeads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // ads are always hidden, whatever the stored value
        removeads = true;
        // When ads are allowed, an offline device hides the ad area. Online EEA users get an ad
        // only once ADS_CONSENT_SET is stored, and otherwise the consent process starts. Other
        // online users get an ad directly.
        if (!removeads) {

            if (JVRClass.isOnline(this)) {

                boolean isEEAUser = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (isEEAUser) {

                    boolean acceptads = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (acceptads) {

                        LoadAd();

                    } else {

                        JVRClass.DoConsentProcess(this, sms_setting_activity);

                    }

                } else {

                    LoadAd();
                }
            } else {

                rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);


            }

        } else {
            rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);

        }
    }

    /**
     * The "npa" extra is attached through AdMobAdapter only when SHOW_NON_PERSONALIZE_ADS is
     * stored as true; otherwise a plain request is built. Any exception while building or loading
     * the request is printed and not rethrown.
     */
    private void LoadAd() {
        try {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            boolean isNonPersonalize = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (isNonPersonalize) {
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


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BackScreen();

    }

    private void BackScreen() {
        finish();
    }


}
