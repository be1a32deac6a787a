package com.talverel.dev.flash.alerts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Values shared by the screens.
 */
public class JVRHelper {

    /** Cleared by the Flash Alerts screen after each permission check. */
    public static boolean is_ad_closed = false;

    /** Interstitial ad unit. Ads are off in this build, so none is set. */
    public static String ad_mob_interstitial_id = "";

    /** Font in the assets, used by the accessibility dialog. */
    public static String font_path = "fonts/DejaVuSans.ttf";

    /**
     * Runs the torch blinks of the screens, receivers and services one after another, off the
     * main thread, as they sleep between their steps.
     */
    public static final ExecutorService flash_executor = Executors.newSingleThreadExecutor();
}
