/*
 * Shows a full-screen white layout with this window's brightness raised, plus the same banner ad
 * check as the status-bar settings screen. onCreate hides the title and status bar before the
 * content is set, then sets the brightness. onResume reruns the ad check each time the screen
 * comes back into view, and Back finishes the activity.
 */
package com.talverel.dev.flash.alerts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WhiteScreenActivity extends Activity {
    /**
     * Window brightness on a 0 to 1 scale. The initial 0.5 is replaced with 0.9 in onCreate.
     */
    private float BackLightValue = 0.5f;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    public static Activity white_screen_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // To hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // To hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window flags and feature request above are made before super.onCreate and
        // setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_screen);

        white_screen_activity = WhiteScreenActivity.this;

        BackLightValue = 0.9f;
        // screenBrightness overrides the system brightness only for this window while it is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = BackLightValue;
        getWindow().setAttributes(lp);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }


    /**
     * With isRemovedAds forced true, only the last else runs, so the ad layout is hidden.
     */
    private void AdMobConsent() {

        Boolean isRemovedAds = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // ads are always treated as removed
        isRemovedAds = true;

        if (!isRemovedAds) {

            if (JVRClass.isOnline(WhiteScreenActivity.this)) {

                Boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (isEEA) {

                    Boolean isConsent = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (isConsent) {
                        LoadAd();
                    } else {
                        JVRClass.DoConsentProcess(WhiteScreenActivity.this, white_screen_activity);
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
        try {

            Bundle extras = new Bundle();
            // "npa" set to "1" marks the request as non-personalized. It is added only when
            // SHOW_NON_PERSONALIZE_ADS is set.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
    }

}
