/*
 * Runs as an accessibility service that blinks the camera flash when a notification comes from an
 * app the user picked. onServiceConnected subscribes to notification-state events and writes three
 * flags as true to the shared preferences file. onInterrupt and onUnbind write those flags back as
 * false. Each event rereads the picked packages (stored as "size" plus indexed
 * "valueOfPackageName" keys, which ApplicationListAdapter writes) and the blink timing. When both
 * toggles are on and the source package is listed, it hands turnOnFlashLight to an executor, so
 * the timing fields are written on the event thread and read on the executor thread.
 */
package com.talverel.dev.flash.alerts;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import java.util.ArrayList;

public class AccessibilityDetectorActivity extends AccessibilityService {
    public static final String KEY_p_id = "flash_alert";
    public static final String PREFS_NAME = "flash_alert_pref";
    /**
     * Blink count and per-step durations in milliseconds, reloaded from preferences on every event
     * before any blink is scheduled.
     */
    int noOfTimes, onLength, offLength;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    ArrayList<String> appFilter = new ArrayList<String>();
    Context mContext;
    /**
     * Held only for the length of one blink run: turnOnFlashLight opens it when null, then
     * releases and nulls it before returning.
     */
    Camera camera = null;
    Boolean isFlashOn = true;

    Boolean isApplicationFilteringToggleOn;
    Boolean isStatusbarToggleOn;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        System.out.println("onAccessibilityEvent");
        // Preferences are reread on every event, so changes made on the app list screen apply to
        // the next notification without reconnecting the service.
        settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The list is rebuilt from scratch so that packages unchecked since the last event don't
        // stay in it; it reads keys "valueOfPackageName0" up to "valueOfPackageName{size-1}".
        appFilter = new ArrayList<String>();
        mContext = getApplicationContext();
        int size = settings.getInt("size", 0);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                appFilter.add(settings.getString("valueOfPackageName" + i, "abc"));
                Log.i("*vdsfvsdf*__", appFilter.get(i));
            }
        }

        isApplicationFilteringToggleOn = settings.getBoolean("isApplicationFilteringToggleOn", false);

        // When the keys were never stored, the defaults give 4 blinks of 100 ms on and 100 ms off.
        onLength = settings.getInt("isStatusbarOnLength", 100);
        offLength = settings.getInt("isStatusbarOffLength", 100);
        noOfTimes = settings.getInt("isStatusbarNoTimes", 4);

        isStatusbarToggleOn = settings.getBoolean("isStatusbarToggleOn", false);

        // Only notification-state events act here, which is also the only type onServiceConnected
        // subscribes to.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

            // String.valueOf turns a null package name into the text "null", so the contains check
            // below gets a string rather than throwing.
            String packageName = String.valueOf(event.getPackageName());
            Log.d("~~~~~~~~~~~~", " package --- >" + packageName);

            // Both toggles must be on: onServiceConnected sets them true, onInterrupt and onUnbind
            // set them false, and the list screen's buttons flip them together.
            if (isApplicationFilteringToggleOn && isStatusbarToggleOn) {
                if (appFilter.contains(packageName)) {
                    // The blinks sleep between steps, so they run off the main thread.
                    JVRHelper.flash_executor.execute(new Runnable() {
                        public void run() {
                            turnOnFlashLight();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
        // Marks the service as disconnected and turns both toggles off, so the list screen shows
        // alerts as off and refuses to turn them on until the service connects again.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("onServiceConnected", false);
        editor.putBoolean("isStatusbarToggleOn", false);
        editor.putBoolean("isApplicationFilteringToggleOn", false);
        // commit writes synchronously, so the flags are stored before this callback returns.
        editor.commit();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Performs the same flag reset as onInterrupt, here when the system unbinds the service.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("onServiceConnected", false);
        editor.putBoolean("isStatusbarToggleOn", false);
        editor.putBoolean("isApplicationFilteringToggleOn", false);
        editor.commit();
        return super.onUnbind(intent);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        System.out.println("onServiceConnected");
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        // Connecting turns alerts on by default; the list screen reads onServiceConnected to
        // decide whether its enable button may act.
        editor.putBoolean("onServiceConnected", true);
        editor.putBoolean("isStatusbarToggleOn", true);
        editor.putBoolean("isApplicationFilteringToggleOn", true);
        editor.commit();
        // Sets the service info from code so that only notification changes are delivered, and a
        // timeout of 0 means they are not throttled.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 0;
        info.flags = AccessibilityServiceInfo.DEFAULT;
        setServiceInfo(info);

    }

    /**
     * Runs on the calling thread, off the main thread, and sleeps through the whole
     * pattern: noOfTimes * (onLength + offLength) ms, e.g. 4 * (100 + 100) = 800 ms with defaults.
     * Blinking only proceeds when this call opened the camera itself; otherwise parameters stays
     * null and it returns.
     */
    public void turnOnFlashLight() {
        PackageManager pm = mContext.getPackageManager();
        Camera.Parameters parameters = null;
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera
                        .getParameters();
            } catch (RuntimeException ex) {
                // Camera.open throws a RuntimeException when the camera can't be opened; the error
                // is logged and the null check below makes the method return.
                Log.e("Camera Error. Failed to Open. Error: ", ex.getMessage());
            }
        }

        if (camera == null || parameters == null) {
            return;
        }

        if (isFlashSupported(pm)) {

            // Each blink is one off step followed by one on step
            int totalflashonofftimes = noOfTimes * 2;
            for (int i = 1; i <= totalflashonofftimes; i++) {

                // Odd steps switch the flash off and even steps switch it on, so noOfTimes 4 gives
                // 8 steps that run off, on, off, on, off, on, off, on and end lit.
                if (i % 2 == 0) {
                    isFlashOn = true;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    Log.i("-----", i + " flash on");

                    try {
                        // An interrupt only shortens the current wait; the loop continues with the
                        // next step.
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


                // The last step is always an on step, so the torch is switched off here, then the
                // camera is released and nulled, leaving the final release check below with
                // nothing to do.
                if (i == totalflashonofftimes) {
                    if (camera != null) {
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
                    }
                    Log.i("-----", i + " flash off");

                }

            }


        } else {
            // This method runs on the executor thread, so the Toast is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, "Flash Light is not supported in your device!", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Without a flash, or with 0 times, no step released the camera.
        if (camera != null) {
            camera.release();
            camera = null;
        }

    }

    private boolean isFlashSupported(PackageManager pm) {
        // Checks only the device-wide feature, not whether the opened camera accepts torch mode.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        }
        return false;

    }


    public void turnOffFlash() {
        if (isFlashOn) {
        }
    }
}
