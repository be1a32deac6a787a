/*
 * Full-screen alert screen that blinks either the camera torch or the screen, at a period read
 * from default preferences under "Flash" (500 ms when absent). onCreate starts a frame animation,
 * opens the camera and schedules TimerMethod on a java.util.Timer thread every flash_time ms. Each
 * call toggles the torch when a flash and camera parameters are available; otherwise it posts the
 * timer runnable to the UI thread, which alternates screen brightness and an alpha animation. The
 * camera is released in onPause and reopened in onResume, so the screen can switch between torch
 * mode and screen mode while it stays up.
 */
package com.talverel.dev.flash.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeScreenColorActivity extends Activity{
	public static Activity change_screen_color_activity;
	private boolean isLightOn = false;
	private boolean isAlphaOn = false;
	/**
	 * The self-finish in onCreate waits 1,000,000,000 ms, about 11.6 days, so in practice the
	 * screen ends by back press instead.
	 */
	private int delay = 1000000000;
	/**
	 * Static, so the value read by the latest instance is visible to all; onCreate uses it as both
	 * the first delay and the period of the blink timer.
	 */
	public static long flash_time;
	RelativeLayout anim_layout ;
	private AnimationDrawable frameAnimation;
	SharedPreferences prefs;
    String FlashKey;
	Vibrator mVibrator;
	PackageManager pm;
    
	
	
    Camera.Parameters p;
    Animation animAlpha;
    private Camera camera;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    private float BackLightValue = 0.5f;
    private RelativeLayout mainLayout;
    /**
     * Screen-blink step for when the torch cannot be driven. Each run alternates between 10%
     * brightness with the alpha animation cleared, and 90% brightness with a white background and
     * the alpha animation started, so two runs make one blink. It touches views and window
     * attributes, so it must run on the UI thread.
     */
    private Runnable timer = new Runnable() { 
       

		public void run() {
    	   
            // This method runs in the same thread as the UI.    
        	   try {
                   if (isAlphaOn)
                   {
                       isAlphaOn = false;
                       BackLightValue = 0.1f; // 10% brightness
                    
                       // Set the brightness
                       WindowManager.LayoutParams wm = getWindow().getAttributes();
                       wm.screenBrightness = BackLightValue;
                       getWindow().setAttributes(wm);
                       
            		   mainLayout.clearAnimation();
            		   animAlpha.cancel();
            		   animAlpha.reset();
                   } else
                   {
                       isAlphaOn = true;
                       BackLightValue = 0.9f; // 90% brightness
                    
                       // Set the brightness
                       WindowManager.LayoutParams wm = getWindow().getAttributes();
                       wm.screenBrightness = BackLightValue;
                       getWindow().setAttributes(wm);
                       
                       mainLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
                       mainLayout.startAnimation(animAlpha);
                    
                   }
               }
               catch (Exception e)
               {
            	   // Any error here starts this activity again instead of being logged; the
            	   // current instance and its timer are not stopped.
            	   startActivity(new Intent(ChangeScreenColorActivity.this,ChangeScreenColorActivity.class));
               }
           
    	   
   	}};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_change_screen_color);
		change_screen_color_activity  = this;
		try {
			 WindowManager.LayoutParams wm = getWindow().getAttributes();
			  // The screen starts dim at 10%, matching the dim half of the screen blink.
			  BackLightValue = 0.1f;
			 wm.screenBrightness = BackLightValue;
			 getWindow().setAttributes(wm);
			anim_layout = (RelativeLayout)findViewById(R.id.rela);
			prefs = PreferenceManager.
					getDefaultSharedPreferences(this);
			FlashKey = "Flash";
			// A stored value of 0 or less makes Timer.schedule below throw, and the outer catch
			// then skips the rest of the setup, including opening the camera.
			ChangeScreenColorActivity.flash_time = prefs.getLong(FlashKey, 500);

			anim_layout.setVisibility(View.VISIBLE);
			anim_layout.setBackgroundResource(R.drawable.changecolorscreen);

			frameAnimation = (AnimationDrawable) anim_layout.getBackground();

			// TimerMethod runs on this Timer's own background thread, not the UI thread.
			Timer opening = new Timer();
			opening.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}
			}, flash_time, flash_time);

			// Started through post so that it runs once the view is attached; starting an
			// AnimationDrawable directly in onCreate may not animate.
			anim_layout.post(new Runnable() {

				@Override
				public void run() {
					frameAnimation.start();  
				}
			});

			anim_layout.postDelayed(new Runnable(){
	               public void run() {
	               	finish();
	               	}  
	               }, delay);
			
			try
			{
				mVibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

				mainLayout=(RelativeLayout)findViewById(R.id.relative);
				animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
				pm = getPackageManager();

				try
				{
					releaseCameraAndPreview();
				} catch (Exception e) {
					Log.e("ERROR", e.getMessage());
				}

				// Camera.open returns null when there is no back-facing camera; getParameters then
				// throws and the catch below handles it.
				camera = Camera.open();
				p = camera.getParameters();
			}
			catch (Exception e)
			{
				// Without a camera, busy or absent, the screen carries on and TimerMethod blinks the
				// screen instead of the torch.
				try {
					Log.e("ERROR", e.getMessage());
				} catch (Exception e1) {
				}
			}


		} catch (Exception e)
		{
			// Screen setup failed before the camera step; leave the screen as it is
		}

	}
	/**
	 * Reads the blink period in ms from default preferences, 500 when the key is absent; onResume
	 * uses it to refresh flash_time.
	 */
	public static long getFlashTime(String key, Context context) {
		SharedPreferences prefs = PreferenceManager.
				getDefaultSharedPreferences(context);


		return prefs.getLong(key, 500);


	}
	

	private void releaseCameraAndPreview() {

		try {
			if (camera != null) {
				camera.release();
				camera = null;

			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	
	
	@Override
	protected void onDestroy() {
		try{
		super.onDestroy();
	
		if (camera != null) {
			camera.release();

		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onPause() {
		try {
			super.onPause();

			// The camera is given up when the screen leaves the foreground, so other code can open
			// it. TimerMethod blinks the screen until onResume opens it again.
			if (camera != null) {
				camera.release();
				camera = null;
				p = null;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	protected void onStop() {
		try {
			super.onStop();

			if (camera != null) {
				camera.release();

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	/**
	 * Performs one toggle of the blink; call it repeatedly to flash. Without a flash or an opened
	 * camera, the screen step goes through runOnUiThread, so this may be called off the UI thread.
	 * With a flash, isLightOn decides whether the torch goes on or off.
	 */
	public void TimerMethod() {
		
		try
		{
			// p is null whenever the camera could not be opened or was released in onPause, so
			// during those periods this check picks the screen blink.
			if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) || p == null)
			{
			
				runOnUiThread(timer); 
				

			} else {
				// isLightOn changes only on this path, so it tracks the torch state across timer
				// calls.
				if (isLightOn) {
					// The light is turned on, turn it off
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					camera.stopPreview();
					isLightOn = false;


				} else {
					// The light is turned off, turn it on
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					camera.startPreview();
					isLightOn = true;

				}
			}
		}
		catch (Exception e)
		{
			// Failures here relaunch this screen.
			startActivity(new Intent(ChangeScreenColorActivity.this,ChangeScreenColorActivity.class));
		}
	
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
			AdMobConsent();

		// Reopens the camera that onPause released, so TimerMethod returns to torch mode; if the
		// open fails, p stays null from onPause and the screen blink goes on.
		if (camera == null) {
			try {
				camera = Camera.open();
				p = camera.getParameters();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only the static value is updated; the Timer scheduled in onCreate keeps the period it
		// started with.
		ChangeScreenColorActivity.flash_time = getFlashTime("Flash", this);


	}

	private void AdMobConsent() {
		// Ads are always off in this build, whatever the stored preference says
		FastSave.getInstance().getBoolean("REMOVE_ADS", false);
		// Because remove_ads is fixed to true, only the last branch runs and the ad layout is
		// hidden on every resume.
		boolean remove_ads = true;
		if(!remove_ads) {
			if(JVRClass.isOnline(this)) {
				boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
				if(is_eea_user) {
					boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
					if(ads_consent_set) {
						LoadAd();
					} else {
						JVRClass.DoConsentProcess(this,change_screen_color_activity);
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

	private void LoadAd() {
		try {
			Bundle extras = new Bundle();
			// The "npa" = "1" extra requests non-personalized ads and is attached only when
			// SHOW_NON_PERSONALIZE_ADS is stored as true.
			extras.putString("npa", "1");
			boolean non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
			if(non_personalize_ads) {
				banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			} else {
				banner_adRequest = new AdRequest.Builder().build();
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
		// Ends the whole process, which also stops the blink Timer thread; the finish call after
		// it is not expected to run.
		android.os.Process.killProcess(android.os.Process.myPid());
		finish();
	}
}
