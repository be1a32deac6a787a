/*
 * Blinks the camera torch when an SMS arrives, if the SMS toggle in flash_alert_pref is on.
 * onReceive loads the toggle, on and off lengths and repeat count into fields, then queues
 * turnOnFlashLight on JVRHelper.flash_executor. turnOnFlashLight opens the camera into the shared
 * camera field, alternates torch off and on with sleeps, and releases it at the end. A
 * RuntimeException in a queued task releases the camera too.
 */
package com.talverel.dev.flash.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

public class SMSFlashReceiver extends BroadcastReceiver
{

    SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Preference file and key names; the SMS settings below are read from this file with fixed
     * defaults.
     */
    public static final String PREFS_NAME = "flash_alert_pref";
    public static final String KEY_p_id = "flash_alert";
    Camera camera = null;
    Context mContext;
    /**
     * Boxed flag: it stays null until an on step sets it true, and nothing in this class sets it
     * false.
     */
    Boolean isFlashOn;
    Boolean isSMSToggleOn;
    int onLength;
    int offLength;
    int noOfTimes;
    /**
     * Action of an incoming SMS broadcast, compared ignoring case with the received action.
     */
    static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.mContext = context;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults when a key is absent: toggle off, 100 ms on, 100 ms off, 4 flashes.
        isSMSToggleOn = settings.getBoolean("isSMSToggleOn",false);
        onLength = settings.getInt("isSMSOnLength",100);
        offLength = settings.getInt("isSMSOffLength",100);
        noOfTimes = settings.getInt("isSMSNoTimes",4);


        // The toggle is tested first, so while it is off a null action is never dereferenced.
        if (isSMSToggleOn && intent.getAction().equalsIgnoreCase(ACTION))
        {
            Bundle bundle = intent.getExtras();
            SmsMessage[] messages;
            Log.i("in smsReceiver ", "smsReceiver BroadcastReceiver");

            try
            {
                if (bundle != null)
                {
                    // Each PDU is one raw SMS segment. A multi-part message yields several
                    // segments, and the full flash sequence runs once per segment, off the main
                    // thread, as the sequences sleep between steps.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // If the bundle has no pdus entry, pdus.length throws, the outer catch logs
                    // it, and nothing flashes.
                    messages = new SmsMessage[pdus.length];
                    for (int index = 0; index < messages.length; index++)
                    {
                        messages[index] = SmsMessage.createFromPdu((byte[]) pdus[index]);
                        Log.i("in smsReceiver ", "smsReceiver BroadcastReceiver"
                                + messages[index].getOriginatingAddress());
                        JVRHelper.flash_executor.execute(new Runnable() {
                            public void run() {
                                try {
                                    turnOnFlashLight();
                                } catch (RuntimeException e) {
                                    // The shared camera is released and cleared so the next queued
                                    // task can open it again.
                                    Log.e("Exception", e.toString());
                                    if (camera != null) {
                                        camera.release();
                                        camera = null;
                                    }
                                }
                            }
                        });
                    }

                    // The rebroadcast intent carries no extras; if it reaches this receiver,
                    // getExtras returns null and the bundle check skips it.
                    Intent i = new Intent();
                    i.setAction(ACTION);
                    context.sendBroadcast(i);
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        }
    }

    public void turnOnFlashLight()
    {
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        Camera.Parameters p = null;
        // The camera opens only when none is held. If opening fails, or a camera was already held,
        // p stays null and this call does nothing.
        if (camera == null)
            {
                try
                {
                    camera = Camera.open();
                    p = camera.getParameters();
                }
                catch (RuntimeException e) {
                    Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
                }
            }

        if(camera!=null && p !=null)
        {
            if (isFlashSupported(pm))
            {
                int delayTime = 0;
                // There are two steps per flash: odd steps turn the torch off and even steps turn
                // it on. With the defaults, 8 steps take 4 × (100 + 100) = 800 ms, and
                // Thread.sleep blocks the calling thread, off the main thread, for all of it.
                int flashCount = noOfTimes * 2;
                for (int i = 1; i <= flashCount; i++)
                {
                    if (i % 2 == 0)
                    {
                        isFlashOn = true;
                        delayTime = onLength;
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                        // Torch mode shows while preview runs, so each on step starts preview and
                        // each off step stops it.
                        camera.startPreview();
                        Log.i("-----", i + " flash on");
                    }
                    else
                    {
                        delayTime = offLength;
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                        camera.stopPreview();
                        Log.i("-----", i + " flash off");
                    }

                    try
                    {
                        Thread.sleep(delayTime);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // The last step number is even, so it is always an on step; here the torch is
                    // switched off and the camera released.
                    if (i == flashCount)
                    {
                        if (camera != null)
                        {
                            // Parameters are read again so getFlashMode reports the camera's
                            // current mode.
                            p = camera.getParameters();
                            if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
                            {
                                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(p);
                                camera.stopPreview();
                            }
                        }

                        if (camera != null)
                        {
                            camera.release();
                            camera = null;
                        }

                        Log.i("-----", i + " flash off");
                    }
                }
            }
            else
            {
               // Toasts must be shown on the main looper, and this method runs on an executor
               // thread.
               new Handler(Looper.getMainLooper()).post(new Runnable() {
                   public void run() {
                       Toast.makeText(mContext, "Flash Light is not supported in your device!", Toast.LENGTH_SHORT).show();
                   }
               });
            }
            // Without a flash, or with 0 times, no step released the camera.
            if (camera != null)
            {
                camera.release();
                camera = null;
            }
        }

    }

    /**
     * Asks the package manager whether the device declares a camera flash.
     */
    private boolean isFlashSupported(PackageManager pm)
    {
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
            return true;
        else
            return false;
    }

    public void turnOffFlash()
    {
        if(isFlashOn)
        {
            if(camera==null)
                return;
        }
    }
}
