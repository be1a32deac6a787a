/*
 * Two static helpers: one reports whether the device has a connected active network, and the other
 * shows a modal Yes/No dialog that records the user's ad-personalisation choice in FastSave.
 */
package com.talverel.dev.flash.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check and ad consent for the screens' AdMobConsent.
 */
public class JVRClass {

    /**
     * Returns false when there is no active network and also when a network exists but is not yet
     * connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks on the activity whether ads may be personalised. The answer is stored under
     * ADS_CONSENT_SET, and a "No" also under SHOW_NON_PERSONALIZE_ADS, which LoadAd reads.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // setCancelable(false) stops back and outside taps from dismissing the dialog, so it
        // closes through one of its two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage("May the ads you see be personalised?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes writes only the consent flag, and SHOW_NON_PERSONALIZE_ADS keeps
                        // whatever value it already had.
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No stores both flags, so LoadAd sees that consent was given and that ads
                        // must be non-personalised.
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                    }
                })
                .show();
    }
}
