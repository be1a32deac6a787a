/*
 * Shows a full-screen, title-less screen whose background is a frame animation, starts that
 * animation once the layout is ready, and closes itself on Back or after a very long delay.
 * onCreate sets up the window, loads the layout and drawable, posts the animation start, and posts
 * the delayed finish to the same view.
 */
package com.talverel.dev.flash.alerts;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class FullScreenPoliceLightActivity extends Activity {

    private AnimationDrawable frameAnimation;
    RelativeLayout anim_layout;
    /**
     * Public static handle set to the latest instance in onCreate, so other classes can reach this
     * screen without holding a reference.
     */
    public static Activity full_screen_police_activity;
    AdRequest interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;

    /**
     * Auto-close delay in ms: 1000 × 1000 × 1000 = 1,000,000,000 ms, about 11.6 days, which still
     * fits in an int (max 2,147,483,647).
     */
    private int delay = 1000 * 1000 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_police);

        full_screen_police_activity =this;

        anim_layout = (RelativeLayout) findViewById(R.id.relative_fullscreen);
        anim_layout.setVisibility(View.VISIBLE);
        anim_layout.setBackgroundResource(R.drawable.fullscreen_anim);
        // The cast needs fullscreen_anim to be an animation-list drawable, or it throws
        // ClassCastException.
        frameAnimation = (AnimationDrawable) anim_layout.getBackground();

        new Timer().schedule(new TimerTask() {

                                 @Override
                                 public void run()
                                 {
                                 }
                             },
                0
        );

        // Starting is posted to the view's queue so it runs after the view is attached; an
        // AnimationDrawable started directly in onCreate may not animate.
        anim_layout.post(

                new Runnable()
                {
            @Override
            public void run()
                {
                    frameAnimation.start();
                }
                }
        );

        anim_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }

                },delay);

                    }

    @Override
    public void onBackPressed()
    {
        finish();
    }
}
