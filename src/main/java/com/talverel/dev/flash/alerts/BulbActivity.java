/*
 * Acts as a full-screen bulb that imitates a light by switching this window's brightness between
 * 10% and 90% and swapping the bulb image on each tap. light_on records the current state and
 * decides whether a tap calls DecreaseBrightness or IncreaseBrightness. The ad handling in
 * onResume matches the app list screen and always hides the ad layout.
 */
package com.talverel.dev.flash.alerts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BulbActivity extends Activity {
    public static Activity bulb_activity;
    ImageView bulb_img;
    /**
     * False after onCreate; only the two brightness methods change it.
     */
    boolean light_on;
    /**
     * Value for LayoutParams.screenBrightness, on a 0 to 1 scale: 0.1 is dim and 0.9 is bright.
     */
    private float BackLightValue = 0.5f;
    RelativeLayout rel_ad_layout;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before setContentView, because requestWindowFeature
        // must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulb);
        bulb_activity = this;
        bulb_img = (ImageView) findViewById(R.id.bulbimage);

        bulb_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (light_on)
                    DecreaseBrightness();
                else
                    IncreaseBrightness();
            }
        });

        // Starts dim at 10/100 = 0.1 to match light_on being false; the cast makes the division
        // floating point instead of integer, where 10/100 would give 0.
        BackLightValue = ((float) 10) / 100;
        // Only this window's brightness is overridden; the system brightness setting is left as it
        // is.
        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = BackLightValue;
        getWindow().setAttributes(layoutpars);
        light_on = false;
    }

    /**
     * Returns the window to 0.1 and shows the off image; any exception is swallowed, so a failure
     * leaves light_on unchanged.
     */
    private void DecreaseBrightness() {
        try {
            BackLightValue = ((float) 10) / 100;
            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();

            layoutpars.screenBrightness = BackLightValue;
            getWindow().setAttributes(layoutpars);
            bulb_img.setBackgroundResource(R.drawable.bulb_off);
            light_on = false;
        } catch (Exception e) {

        }
    }

    private void IncreaseBrightness() {
        try {
            // 90/100 = 0.9, again cast to float first so the result isn't truncated to 0.
            BackLightValue = ((float) 90) / 100;
            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();

            layoutpars.screenBrightness = BackLightValue;
            getWindow().setAttributes(layoutpars);
            bulb_img.setBackgroundResource(R.drawable.bulb_on);
            light_on = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }
    private void AdMobConsent() {
        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are always hidden, whatever the stored flag says
        remove_ads = true;
        // With remove_ads forced true, only the final branch runs and the ad layout is hidden, the
        // same as on the app list screen.
        if (!remove_ads) {
            if (JVRClass.isOnline(this)) {
                Boolean is_user_eea = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (is_user_eea) {
                    Boolean isSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (isSet) {
                        LoadAd();
                    } else {
                        JVRClass.DoConsentProcess(this, bulb_activity);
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
            // The "npa" extra asks AdMob for non-personalised ads and is used only when
            // SHOW_NON_PERSONALIZE_ADS is stored as true.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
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

    private void BackScreen(){
        finish();
    }
}
