/*
 * Blinks the camera flash as a call alert, reading an enabled flag, on and off lengths and a
 * repeat count from the private preferences "flash_alert_pref" each time the service is started.
 * When the flag is set, onStartCommand hands turnOnFlashLight to a background task. That task
 * opens the camera, alternates the torch off and on for noOfTimes pairs while sleeping between
 * steps, and then releases the camera. When the flag is clear, any camera this instance still
 * holds is switched off and released. The camera field is the state shared between the start path
 * and the blink loop.
 */
package com.talverel.dev.flash.alerts;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;

public class CallSettingsService extends Service {
    int i=1;
    Boolean btnClickCall;
    Camera camera=null;
    Boolean isFlashOn=true;
    int  onLength;
    int offLength;
    int noOfTimes;
    SharedPreferences settings;
    public static final String PREFS_NAME="flash_alert_pref";
    public static  final  String KEY_p_id="flash_alert";
    SharedPreferences.Editor editor;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Settings are read again on every start, so a changed length or count takes effect on the
        // next start without restarting the service.
        settings = this.getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        btnClickCall=settings.getBoolean("btnClickCall",false);
        // With no stored values the pattern is 100 ms on, 100 ms off, repeated 4 times.
        onLength=settings.getInt("isCallOnLength",100);
        offLength=settings.getInt("isCallOffLength",100);
        noOfTimes=settings.getInt("isCallNoTimes",4);
        Log.d("", " **********  btnClickCall wef" + btnClickCall);
        // The flag comes from getBoolean, so it is never null here and unboxing it cannot throw.
        if (btnClickCall==true)
        {
            Log.d("", " **********  btnClickCall scsdc ");
            // The blinks sleep between steps, so they run off the main thread.
            JVRHelper.flash_executor.execute(new Runnable() {
                public void run() {
                    turnOnFlashLight();
                }
            });
        } else
        {
            // Only a camera held by this same service instance can be switched off here; the blink
            // task releases its own camera at the end of its pattern.
            if (camera != null)
            {
                Camera.Parameters parameters = camera.getParameters();

                if(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.stopPreview();
                }
            }
            if(camera != null)
            {
                camera.release();
                camera=null;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the whole pattern on the calling thread, so with the defaults it returns only after
     * 4 × (100 + 100) = 800 ms; onStartCommand calls it off the main thread.
     */
    public void  turnOnFlashLight()
    {

        PackageManager pm = getApplicationContext().getPackageManager();

        Camera.Parameters parameters =  null;

        // If a camera is already held, parameters stay null and the method returns at the next
        // check without blinking; only a freshly opened camera yields parameters.
        if(camera == null)
        {
            try
            {
                // When Camera.open throws, camera stays null and the check below returns.
                camera =  Camera.open();
                parameters =  camera.getParameters();
            }
            catch (RuntimeException e)
            {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }

        if(camera == null || parameters == null)
        {
            return;
        }
        if(isFlashSupported(pm))
        {
            // Each repetition is two steps, an off step and then an on step: odd i turns the torch
            // off and waits offLength, even i turns it on and waits onLength. With the default
            // count of 4, the loop runs i = 1..8 and ends on an on step.
            int totalFlash=noOfTimes*2;
            for (int i=1;i<=totalFlash;i++)
            {
                if (i%2==0)
                {

                    isFlashOn = true;

                    // Turn on the flash.

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    camera.setParameters(parameters);
                    camera.startPreview();

                    Log.i("-----",i+" flash on");
                    try {
                        // An interrupt is only printed, so the remaining steps still run.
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
                    Log.i("-----",i+" flash off");
                    try {
                        Thread.sleep(offLength);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // totalFlash is even, so the last step is always an on step; this block switches
                // the torch off again and releases the camera before the loop exits.
                if (i==totalFlash)
                {
                    if(camera != null)
                    {
                        parameters = camera.getParameters();

                        if(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
                        {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.stopPreview();
                        }
                    }

                    if(camera != null)
                    {
                        camera.release();
                        camera=null;
                    }
                    Log.i("-----",i+" flash off");
                }

            }


        }
        // Without a flash, or with 0 times, no step released the camera.
        if(camera != null)
        {
            camera.release();
            camera=null;
        }
    }

    /**
     * Reports whether the device declares a camera flash; the camera is already open by the time
     * this is checked, and it is released at the end of turnOnFlashLight either way.
     */
    private boolean isFlashSupported(PackageManager pm)
    {
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            return true;
        }
        return false;
    }

    public void  turnOffFlash()
    {
        if(isFlashOn)
        {
            if(camera == null)
            {
                return;
            }
        }

    }
}
