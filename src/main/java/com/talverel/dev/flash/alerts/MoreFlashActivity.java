/*
 * Menu screen with four image buttons, each opening its own activity: bulb, white screen, police
 * light and screen colour. A click stores its target key in action_name and opens the target. The
 * ad path would show an interstitial first, and closing that ad calls NextScreen, which reads
 * action_name to find the target. Every REMOVE_ADS test is ORed with true, so targets open at
 * once, and onResume's ad check hides the ad layout.
 */
package com.talverel.dev.flash.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint({"SetJavaScriptEnabled"})
public class MoreFlashActivity extends Activity
{

    // Navigation target read by NextScreen once an ad closes; each click and each Back press
    // overwrites it before any ad is shown.
    String action_name = "back";

    // Static handle set in onCreate and passed to JVRClass.DoConsentProcess as the activity.
    public static Activity more_flash_activity;

    // Target keys; each click stores one in action_name, and NextScreen compares them ignoring
    // case.
    String BACK = "back";
    String BULB = "bulb";
    String WHITE_SCREEN = "white_screen";
    String POLICE_LIGHT = "police_light";
    String CHANGE_SCREEN_COLOR = "screen_color";

    ImageView bulbButton;
    ImageView displayButton;
    ImageView policeButton;
    ImageView discoButton;

    RelativeLayout rel_ad_layout;

    InterstitialAd ad_mob_interstitial;
    AdView ad_mob_banner_view;

    AdRequest banner_adRequest;
    AdRequest interstitial_adRequest;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_moreflash);

        more_flash_activity = this;

        setScreenView();
    }

    private void setScreenView()
    {
        // initiate views
        bulbButton = (ImageView)findViewById(R.id.bulbButton);
        displayButton = (ImageView)findViewById(R.id.displayButton);
        policeButton = (ImageView)findViewById(R.id.policeButton);
        discoButton = (ImageView)findViewById(R.id.discoButton);

        // view click listener; ads are always skipped
        bulbButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                action_name = BULB;

                if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) || true)
                {
                    BulbScreen();
                }
                else
                {
                    // Showing comes before loading: ShowInterstitialAd goes straight to NextScreen
                    // when no ad has loaded, and LoadAd then prepares the next ad.
                    ShowInterstitialAd();
                    LoadAd();
                }
            }
        });

        // view click listener
        displayButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                action_name = WHITE_SCREEN;

                if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) || true)
                {
                    WhiteScreen();
                }
                else
                {
                    ShowInterstitialAd();
                    LoadAd();
                }
            }
        });

        // view click listener
        policeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                action_name = POLICE_LIGHT;

                if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) || true)
                {
                    PoliceLightScreen();
                }
                else
                {
                    ShowInterstitialAd();
                    LoadAd();
                }
            }
        });

        // view click listener
        discoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                action_name = CHANGE_SCREEN_COLOR;

                if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) || true)
                {
                    ChangeScreenColor();
                }
                else
                {
                    ShowInterstitialAd();
                    LoadAd();
                }
            }
        });
    }

    // The ad check runs on every resume, including a return from a launched screen, so the ad
    // layout is hidden again each time.
    @Override
    protected void onResume()
    {
        super.onResume();

        AdMobConsent();
    }

    // Chooses how ads load. If the REMOVE_ADS test passes, the ad layout is hidden. Otherwise an
    // online EEA user without stored consent goes through the consent process, other online users
    // load ads, and offline users get the layout hidden.
    private void AdMobConsent()
    {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) || true)
        {
            rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
        else
        {
            if (JVRClass.isOnline(this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        LoadAd();
                    }

                    else
                    {
                        // After onCreate the static more_flash_activity is this same instance, so
                        // both arguments name one activity.
                        JVRClass.DoConsentProcess(this,this.more_flash_activity);
                    }
                }
                else
                {
                    LoadAd();
                }
            }
            // offline: hide the ad layout
            else
            {
                rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        }
    }

    // Builds the banner and interstitial requests and starts loading both. Closing the
    // interstitial continues to NextScreen. Any exception, such as a missing banner view, is only
    // printed.
    private void LoadAd()
    {
        try
        {
            Bundle extras = new Bundle();
            // The AdMob extra npa=1 requests non-personalized ads; the bundle is attached only
            // when SHOW_NON_PERSONALIZE_ADS is saved as true.
            extras.putString("npa", "1");

            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false))
            {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            //  Banner Ad
            ad_mob_banner_view = (AdView) findViewById(R.id.banner_ad);
            ad_mob_banner_view.loadAd(banner_adRequest);

            //  Interstitial Ad
            ad_mob_interstitial = new InterstitialAd(this);
            ad_mob_interstitial.setAdUnitId(JVRHelper.ad_mob_interstitial_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);

            ad_mob_interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                }

                @Override
                public void onAdLoaded()
                {
                }

                // Closing the ad is what moves the user on, to the target in action_name.
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();

                    NextScreen();
                }

                @Override
                public void onAdOpened(){

                    super.onAdOpened();

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Default Back handling in super runs first, before action_name is set and BackScreen is
        // reached.
        super.onBackPressed();

        action_name = BACK;

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) || true)
        {
            BackScreen();
        }
        else
        {
            ShowInterstitialAd();
        }
    }

    // Shows the ad only when one exists and has loaded; in both other cases it goes straight to
    // NextScreen, so no path waits for an ad.
    private void ShowInterstitialAd()
    {
        if (ad_mob_interstitial != null)
        {
            if (ad_mob_interstitial.isLoaded())
            {
                ad_mob_interstitial.show();
            }
            else
            {
                NextScreen();
            }
        }
        else
        {
            NextScreen();
        }
    }

    // Dispatches on action_name. A value matching none of the five keys does nothing. For example,
    // after the police button action_name is police_light, so PoliceLightScreen runs.
    private void NextScreen()
    {
        if (action_name.equalsIgnoreCase(BACK))
        {
            BackScreen();
        }
        else if (action_name.equalsIgnoreCase(BULB))
        {
            BulbScreen();
        }
        else if (action_name.equalsIgnoreCase(WHITE_SCREEN))
        {
            WhiteScreen();
        }
        else if (action_name.equalsIgnoreCase(POLICE_LIGHT))
        {
            PoliceLightScreen();
        }
        else if (action_name.equalsIgnoreCase(CHANGE_SCREEN_COLOR))
        {
            ChangeScreenColor();
        }
    }

    private void BackScreen()
    {
        finish();
    }

    // Each launcher starts its screen on top of this one, which stays in the back stack and
    // resumes on return.
    private void BulbScreen()
    {
        Intent moreFlashIntent = new Intent(this, BulbActivity.class);
        startActivity(moreFlashIntent);
    }

    private void WhiteScreen()
    {
        Intent moreFlashIntent = new Intent(this, WhiteScreenActivity.class);
        startActivity(moreFlashIntent);
    }

    private void PoliceLightScreen()
    {
        Intent moreFlashIntent = new Intent(this, FullScreenPoliceLightActivity.class);
        startActivity(moreFlashIntent);
    }

    private void ChangeScreenColor()
    {
        Intent moreFlashIntent = new Intent(this, ChangeScreenColorActivity.class);
        startActivity(moreFlashIntent);
    }
}
