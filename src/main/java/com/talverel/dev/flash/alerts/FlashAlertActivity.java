/*
 * Main menu of four image buttons: call, SMS, app filtering (status bar) and the app list. Each
 * button asks for its runtime permissions through TedPermission and, once all of them are granted,
 * opens its settings screen. action_name records which button was chosen, so that NextScreen can
 * route to that screen after an interstitial ad closes. With remove_ads fixed to true, the ad path
 * is skipped and each button opens its screen directly. onResume hides the ad layout through
 * AdMobConsent, and back press finishes the screen.
 */
package com.talverel.dev.flash.alerts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class FlashAlertActivity extends Activity {
	ImageView smsSettingButton;
	ImageView callSettingButton;
	ImageView applicationFilteringSettingButton;
	ImageView applicationButton;
	String action_name = "back";					//	This variable is used to find which button click is occurred
	Animation push_animation;
	SharedPreferences settings;
	/**
	 * Same file name that CallSettingsService reads its call-flash settings from.
	 */
	public static final String PREFS_NAME = "flash_alert_pref";
	public static final String KEY_p_id = "flash_alert";
	SharedPreferences.Editor editor;
	/**
	 * Route keys that NextScreen compares case-insensitively against action_name; each must be
	 * distinct.
	 */
	String BACK = "back";
	String CALL_SETTING = "call_setting";
	String SMS_SETTING = "sms_setting";
	String STATUS_BAR_SETTING = "status_bar_setting";
	String ALL_APP_LIST = "all_app_list";
	InterstitialAd ad_mob_interstitial;
	AdRequest interstitial_adRequest;
	AdView ad_mob_banner_view;
	AdRequest banner_adRequest;
	RelativeLayout rel_ad_layout;
	/**
	 * Latest created instance, passed to JVRClass.DoConsentProcess as its activity argument.
	 */
	public static Activity flash_alert_activity ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flash_alert);
		flash_alert_activity = this;

		push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);  //Initialize shared preference call
		setScreenView();
	}

	/*	Find Layout Id here 	*/
	private void setScreenView() {
		callSettingButton = (ImageView) findViewById(R.id.callSettingButton);
		callSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener runs only after TedPermission has asked for whatever is missing.
				// WAKE_LOCK and SYSTEM_ALERT_WINDOW are in every button's list, so no screen opens
				// until those are granted as well.
				TedPermission.with(FlashAlertActivity.this)
						.setPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK, Manifest.permission.SYSTEM_ALERT_WINDOW)
						.setPermissionListener(new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								// JVRHelper.is_ad_closed is cleared on both grant and denial,
								// before any navigation.
								JVRHelper.is_ad_closed = false;
								// action_name must be set before ShowInterstitialAd, because
								// onAdClosed and NextScreen read it to pick the screen.
								action_name = CALL_SETTING;
								// Ads are always off in this build, whatever the stored preference says
								FastSave.getInstance().getBoolean("REMOVE_ADS", false);
								boolean remove_ads = true;
								// When ads are enabled, the loaded interstitial is shown, or
								// NextScreen runs at once if none is loaded. LoadAd then replaces
								// it with a new one for the next click.
								if(!remove_ads) {
									ShowInterstitialAd();
									LoadAd();
								} else {
									CallSettingScreen();
								}
							}

							@Override
							public void onPermissionDenied(ArrayList<String> deniedPermissions) {
								JVRHelper.is_ad_closed = false;
							}
						})
						.check();
			}
		});

		smsSettingButton = (ImageView) findViewById(R.id.smsSettingButton);
		smsSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs RECEIVE_SMS and READ_SMS on top of the two permissions every button asks
				// for.
				TedPermission.with(FlashAlertActivity.this)
						.setPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.WAKE_LOCK, Manifest.permission.SYSTEM_ALERT_WINDOW)
						.setPermissionListener(new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								JVRHelper.is_ad_closed = false;
								action_name = SMS_SETTING;
								FastSave.getInstance().getBoolean("REMOVE_ADS", false);
								boolean remove_ads = true;
								if(!remove_ads) {
									ShowInterstitialAd();
									LoadAd();
								} else {
									SMSSettingScreen();
								}
							}

							@Override
							public void onPermissionDenied(ArrayList<String> deniedPermissions) {
								JVRHelper.is_ad_closed = false;
							}
						})
						.check();
			}
		});

		applicationFilteringSettingButton = (ImageView) findViewById(R.id.applicationFilteringSettingButton);
		applicationFilteringSettingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks only for the two permissions every button shares, then leads to
				// StatusBarSettingsActivity.
				TedPermission.with(FlashAlertActivity.this)
						.setPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.SYSTEM_ALERT_WINDOW)
						.setPermissionListener(new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								JVRHelper.is_ad_closed = false;
								action_name = STATUS_BAR_SETTING;
								FastSave.getInstance().getBoolean("REMOVE_ADS", false);
								boolean remove_ads = true;
								if(!remove_ads) {
									ShowInterstitialAd();
									LoadAd();
								} else {
									StatusBarSettingScreen();
								}
							}

							@Override
							public void onPermissionDenied(ArrayList<String> deniedPermissions) {
								JVRHelper.is_ad_closed = false;
							}
						})
						.check();
			}
		});

		applicationButton = (ImageView) findViewById(R.id.applicationButton);
		applicationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Adds READ_EXTERNAL_STORAGE to the shared pair before opening
				// AllAppsListActivity.
				TedPermission.with(FlashAlertActivity.this)
						.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.SYSTEM_ALERT_WINDOW)
						.setPermissionListener(new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								JVRHelper.is_ad_closed = false;
								action_name = ALL_APP_LIST;
								FastSave.getInstance().getBoolean("REMOVE_ADS", false);
								boolean remove_ads = true;
								if(!remove_ads) {
									ShowInterstitialAd();
									LoadAd();
								} else {
									AllAppListScreen();
								}
							}

							@Override
							public void onPermissionDenied(ArrayList<String> deniedPermissions) {
								JVRHelper.is_ad_closed = false;
							}
						})
						.check();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the ad layout is checked again each time the menu comes back
		// into view.
		AdMobConsent();
	}

	/**
	 * Online users outside the EEA, and EEA users who have already given consent, get ads loaded;
	 * EEA users without consent go through JVRClass.DoConsentProcess. When offline, or with ads
	 * removed, the ad layout is hidden.
	 */
	private void AdMobConsent() {
		FastSave.getInstance().getBoolean("REMOVE_ADS", false);
		boolean remove_ads = true;
		if(!remove_ads) {
			if(JVRClass.isOnline(this)) {
				boolean is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
				if(is_eea_user) {
					boolean ads_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
					if(ads_consent_set) {
						LoadAd();
					} else {
						JVRClass.DoConsentProcess(this, flash_alert_activity);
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

	/**
	 * Both the banner and interstitial requests carry the "npa" extra only when
	 * SHOW_NON_PERSONALIZE_ADS is stored. A new interstitial is created on each call, and its
	 * onAdClosed runs NextScreen, which is how navigation resumes after an ad.
	 */
	private void LoadAd() {
		try {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			boolean non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
			if(non_personalize_ads) {
				banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
				interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			} else {
				banner_adRequest = new AdRequest.Builder().build();
				interstitial_adRequest = new AdRequest.Builder().build();
			}
			ad_mob_banner_view = (AdView) findViewById(R.id.banner_ad);
			ad_mob_banner_view.loadAd(banner_adRequest);

			ad_mob_interstitial = new InterstitialAd(this);
			ad_mob_interstitial.setAdUnitId(JVRHelper.ad_mob_interstitial_id);
			ad_mob_interstitial.loadAd(interstitial_adRequest);
			ad_mob_interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					NextScreen();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {                           //	When Back is pressed this screen is closed
		// The default back handling finishes the activity before any ad is shown; setting
		// action_name to BACK makes a closed ad route to BackScreen.
		super.onBackPressed();
		action_name = BACK;
		FastSave.getInstance().getBoolean("REMOVE_ADS", false);
		boolean remove_ads = true;
		if(!remove_ads) {
			ShowInterstitialAd();
		} else {
			BackScreen();
		}
	}


	/**
	 * Goes straight to NextScreen when there is no interstitial or it has not loaded yet, so a
	 * click never waits on an ad; a shown ad defers navigation to onAdClosed.
	 */
	private void ShowInterstitialAd() {
		if(ad_mob_interstitial != null) {
			if(ad_mob_interstitial.isLoaded()) {
				ad_mob_interstitial.show();
			} else {
				NextScreen();
			}
		} else {
			NextScreen();
		}
	}

	/**
	 * An action_name that matches none of the keys leads nowhere.
	 */
	private void NextScreen() {
		if(action_name.equalsIgnoreCase(BACK)) {
			BackScreen();
		} else if(action_name.equalsIgnoreCase(CALL_SETTING)) {
			CallSettingScreen();
		} else if(action_name.equalsIgnoreCase(SMS_SETTING)) {
			SMSSettingScreen();
		} else if(action_name.equalsIgnoreCase(STATUS_BAR_SETTING)) {
			StatusBarSettingScreen();
		} else if(action_name.equalsIgnoreCase(ALL_APP_LIST)) {
			AllAppListScreen();
		}
	}

	private void BackScreen() {
		finish();
	}

	private void AllAppListScreen() {
		this.startActivity(new Intent(FlashAlertActivity.this, AllAppsListActivity.class));
	}

	private void CallSettingScreen() {
		this.startActivity(new Intent(FlashAlertActivity.this, CallSettingActivity.class));
	}

	private void SMSSettingScreen() {
		this.startActivity(new Intent(FlashAlertActivity.this, SMSSettingsActivity.class));
	}

	private void StatusBarSettingScreen() {
		this.startActivity(new Intent(FlashAlertActivity.this, StatusBarSettingsActivity.class));
	}
}
