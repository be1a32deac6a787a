/*
 * Turns the camera torch into a blinking call alert. onReceive runs for each phone-state
 * broadcast, drops the call listener kept from the previous broadcast, rereads the switch and the
 * blink timings from the "flash_alert_pref" preferences, and registers a fresh
 * PhoneStateChangeListener when the switch is on. When that listener sees the phone ringing, it
 * hands turnOnFlashLight to JVRHelper.flash_executor, which opens the camera, switches the torch
 * off and on noOfTimes times, and releases it. The listener is an inner class, so it reads the
 * context and timings stored on the receiver instance that created it.
 */
package com.talverel.dev.flash.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class CallFlashReceiverActivity extends BroadcastReceiver {

/**
 * Same file name as CallSettingActivity.PREFS_NAME, so this receiver reads the values that screen
 * commits.
 */
public static final String PREFS_NAME = "flash_alert_pref";

   public static final String KEY_p_id  = "flash_alert";
   Context mContext;
   /**
    * Static so that the listener outlives the receiver instance that registered it, and the next
    * onReceive can unregister it.
    */
   static PhoneStateChangeListener pscl;
   /**
    * Blink step lengths in milliseconds and the number of blinks, filled in by onReceive before
    * any listener is created.
    */
   int onLength, offLength, volume = 0, noOfTimes;
   String phoneNo = "";
   static final String Phone_ACTION = "android.intent.action.PHONE_STATE";
   SharedPreferences settings;
   SharedPreferences.Editor editor;
   Boolean isCallToggleOn;
   /**
    * Public and static; the listener sets it to true in each call state it handles and reads it
    * only for OFFHOOK.
    */
   public static boolean wasRinging = false;
   boolean entered = false ;


   /**
    * Non-null only while a blink run holds the camera; each run opens it and sets it back to null
    * after releasing it.
    */
   Camera camera = null;
   Boolean isFlashOn = true;
   //checks whether flash light is on or off

   @Override
   public void onReceive(Context cntxt, Intent intent) {
      mContext = cntxt;
      TelephonyManager telephony = (TelephonyManager) cntxt.getApplicationContext()
              .getSystemService(Context.TELEPHONY_SERVICE);
      // Each broadcast unregisters the listener of the one before, so only the latest listener
      // stays, and none once the switch is off.
      if (pscl != null) {
         telephony.listen(pscl, PhoneStateListener.LISTEN_NONE);
      }
      settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      isCallToggleOn = settings.getBoolean("isCallToggleOn", false);
      // The defaults 100, 100 and 4 match the ones CallSettingActivity shows when nothing is
      // stored yet.
      onLength = settings.getInt("isCallOnLength", 100);
      offLength = settings.getInt("isCallOffLength", 100);
      noOfTimes = settings.getInt("isCallNoTimes", 4);

      Log.i("in smsRvffvvdsfsdfeceiver ", "onReceive isCallToggleOn BroadcastReceiver");

      if (isCallToggleOn) {
         // A listener is registered only when the switch is on, the action is the phone-state one
         // and the intent carries extras; otherwise the unregister step above leaves none.
         if (intent.getAction().equalsIgnoreCase(Phone_ACTION) && intent.getExtras() != null) {
            Log.i("in callFlashReceiver ", "callFlashReceiver BroadcastReceiver");
            // Created here so it is bound to this receiver instance and to the timings just read.
            pscl = new PhoneStateChangeListener();
            telephony.listen(pscl, PhoneStateListener.LISTEN_CALL_STATE);
         }
      }
   }

   /**
    * Turn ON flash if camera exist
    */
   public void turnOnFlashLight() {
      Camera.Parameters parameters;
      PackageManager pm = mContext.getApplicationContext().getPackageManager();
      // Only a run that finds no camera held opens one; if a run still holds it, parameters stays
      // null and this call returns without blinking.
      if (camera == null) {
         try {
            camera = Camera.open();
            parameters = camera.getParameters();
         } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when opening fails, for example when the
            // camera is in use; the run then stops at the null check below.
            Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            parameters = null;
         }
      } else {
         parameters = null;
      }

      if (camera == null || (parameters == null)) {
         return;
      }

      // Each blink is two steps. Odd i switches the torch off for offLength ms and even i switches
      // it on for onLength ms. With the defaults, 4 times gives n = 8 and about 4 × (100 + 100) =
      // 800 ms of sleeping on the calling thread, JVRHelper.flash_executor's.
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
            // n is always even, so the last step is an even one that has just lit the torch; the
            // parameters are read back and the torch switched off before the camera is released.
            // With 4 times this is step 8.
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
                  camera = null;
               }
               Log.i("-----", i + " flash off");
            }
            i++;
         }

      } else {
         // The blinks run on an executor thread, so the Toast is posted to the main looper to be
         // shown.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
               Toast.makeText(mContext,
                       "Flash Light is not supported in your device!",
                       Toast.LENGTH_SHORT).show();
            }
         });
      }
      // Without a flash, or with 0 times, no step released the camera.
      if (camera != null) {
         camera.release();
         camera = null;
      }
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

   private class PhoneStateChangeListener extends PhoneStateListener {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {

         // Every handled state sets wasRinging to true; only RINGING starts a blink run.
         switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
               // phone ringing...
               Log.d("DEBUG", "phoooooooooooooooooooooooooooooonnnnnnnnnnnnnnnnnnnnnnneeeeeeeeeeeeeeeeee  is ringing");
               wasRinging = true;
               // The blinks sleep between steps, so they run off the main thread.
               JVRHelper.flash_executor.execute(new Runnable() {
                  public void run() {
                     turnOnFlashLight();
                  }
               });
               break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
               if(!wasRinging ){
                  turnOffFlash();

               }
               wasRinging = true;
               break;
            case TelephonyManager.CALL_STATE_IDLE:
               wasRinging = true;
               turnOffFlash();
               break;
         }

      }
   }

}
