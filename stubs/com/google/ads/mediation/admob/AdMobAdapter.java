package com.google.ads.mediation.admob;

/**
 * Stand-in for the ad network's mediation adapter class; the app only names it as the key of its
 * ad request extras. The ad service is not rebuilt here.
 */
public class AdMobAdapter {
}
