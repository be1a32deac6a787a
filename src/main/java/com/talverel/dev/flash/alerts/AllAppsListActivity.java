/*
 * Lists every installed app that has a launch intent, each row with a checkbox handled by
 * ApplicationListAdapter, plus a pair of buttons that switch notification flashing on and off.
 * onCreate wires the buttons and starts LoadApplications, which builds the filtered list and its
 * adapter on a background thread and attaches the adapter on the main thread. onResume rereads the
 * flags the accessibility service writes, so the visible button matches the stored toggle. It also
 * runs the ad logic, which always hides the ad layout. Turning alerts on is refused while the
 * stored connection flag is false.
 */
package com.talverel.dev.flash.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AllAppsListActivity extends Activity {
    /**
     * Static reference to the live screen, reassigned on each onCreate and passed to
     * JVRClass.DoConsentProcess.
     */
    public static Activity all_app_list_activity;
    ListView main_list;
    AdRequest banner_adRequest;
    AdView ad_mob_banner_view;
    RelativeLayout rel_ad_layout;
    public static final String KEY_p_id = "flash_alert";
    public static final String PREFS_NAME = "flash_alert_pref";

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Boolean isApplicationFilteringToggleOn;
    Boolean isonServiceConnected;
    Button mainToggleappButtonOn, mainToggleappButtonOff;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_applist);
        all_app_list_activity = this;

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // These initial reads are overwritten in onResume, which always follows onCreate and also
        // sets which button is visible.
        isApplicationFilteringToggleOn = settings.getBoolean("isApplicationFilteringToggleOn", false);
        isonServiceConnected = settings.getBoolean("onServiceConnected", false);

        main_list = (ListView) findViewById(R.id.main_list);
        mainToggleappButtonOn = (Button) findViewById(R.id.maintoggleappButtonOn);
        mainToggleappButtonOff = (Button) findViewById(R.id.maintoggleappButtonOff);


        // The "on" button is the one shown while alerts are on; tapping it clears both toggles,
        // because the service needs both set before it flashes, and swaps to the "off" button.
        mainToggleappButtonOn.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                                                         editor = settings.edit();
                                                         editor.putBoolean("isApplicationFilteringToggleOn", false);
                                                         editor.putBoolean("isStatusbarToggleOn",false);
                                                         editor.commit();

                                                         mainToggleappButtonOn.setVisibility(View.GONE);
                                                         mainToggleappButtonOff.setVisibility(View.VISIBLE);
                                                     }
                                                 }
        );

        mainToggleappButtonOff.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {

                                                          // Uses the connection flag from onCreate or the
                                                          // latest onResume; if the service connects while
                                                          // this screen stays in front, the flag isn't
                                                          // refreshed until the next resume.
                                                          if (isonServiceConnected) {
                                                              settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                                                              editor = settings.edit();
                                                              editor.putBoolean("isStatusbarToggleOn", true);
                                                              editor.putBoolean("isApplicationFilteringToggleOn", true);

                                                              editor.commit();

                                                              mainToggleappButtonOff.setVisibility(View.GONE);
                                                              mainToggleappButtonOn.setVisibility(View.VISIBLE);
                                                          } else {
                                                              Toast.makeText(AllAppsListActivity.this, "Please Enable Notification Service from Settings", Toast.LENGTH_LONG).show();


                                                          }
                                                      }
                                                  }


        );


        // Must be assigned before the task starts, since doInBackground and checkForLaunchIntent
        // use it to query packages.
        packageManager = getPackageManager();
        new LoadApplications().execute();
        // Row clicks only look up the entry; selection itself is handled by each row's checkbox
        // inside the adapter.
        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int index, long id) {
                ApplicationInfo app = applist.get(index);
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    private PackageManager packageManager = null;
    private List<ApplicationInfo> applist = null;
    private ApplicationListAdapter listadaptor = null;

    /**
     * Keeps only apps the package manager can give a launch intent for; a package whose lookup
     * throws is skipped and the scan goes on with the rest.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        // This local list shadows the field of the same name; the caller assigns the result to the
        // field.
        ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    applist.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return applist;
    }

    @Override
    protected void onResume() {

        super.onResume();
        AdMobConsent();
        // Reread on every resume because the service may have connected or disconnected while the
        // user was in system settings; afterwards exactly one of the two buttons is visible.
        isonServiceConnected = settings.getBoolean("onServiceConnected", false);
        isApplicationFilteringToggleOn = settings.getBoolean("isApplicationFilteringToggleOn", false);
        mainToggleappButtonOn.setVisibility(isApplicationFilteringToggleOn ? View.VISIBLE : View.GONE);
        mainToggleappButtonOff.setVisibility(isApplicationFilteringToggleOn ? View.GONE : View.VISIBLE);
    }
    private void AdMobConsent() {
        Boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are always hidden, whatever the stored flag says
        remove_ads = true;
        // With remove_ads forced true, only the final branch runs and hides the ad layout;
        // otherwise online non-EEA users, or EEA users with stored consent, would get LoadAd, and
        // EEA users without consent would go to the consent helper.
        if (!remove_ads) {
            if (JVRClass.isOnline(this)) {
                Boolean is_user_eea = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (is_user_eea) {
                    Boolean isSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (isSet) {
                        LoadAd();
                    } else {
                        JVRClass.DoConsentProcess(this, all_app_list_activity);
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
            // The "npa" extra requests non-personalised ads from AdMob and is attached only when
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
            // Any exception from finding the view or loading the ad is caught and printed, so ad
            // problems don't crash the screen.
            ad_mob_banner_view = (AdView) findViewById(R.id.banner_ad);
            ad_mob_banner_view.loadAd(banner_adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress = null;

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the main thread because listing and filtering every installed package can
            // be slow; the adapter constructor, which reads the stored selection from preferences,
            // runs here too.
            applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            listadaptor = new ApplicationListAdapter(AllAppsListActivity.this,
                    R.layout.snippet_list_row, applist);

            return null;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread after doInBackground, so the adapter is
            // attached only once it is fully built.
            main_list.setAdapter(listadaptor);
            // The dialog may not have shown, or its window may be gone with a destroyed screen.
            if (progress != null && !isDestroyed()) {
                progress.dismiss();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                // If the dialog can't be shown, the exception is printed and progress stays null,
                // which onPostExecute checks before dismissing.
                progress = ProgressDialog.show(AllAppsListActivity.this, null,
                        "Loading application info...");


            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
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
