/*
 * Adapts the app list screen's data, giving each row a label, package name, icon and checkbox. It
 * keeps two structures in step: checkList, with one Boolean per list position for the checkbox
 * state, and appFilter, the selected package names. Both are loaded from, and saved back to, the
 * preferences the accessibility service reads. Each checkbox change updates both, removes
 * duplicate names and rewrites the indexed keys and size.
 */
package com.talverel.dev.flash.alerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ApplicationListAdapter extends ArrayAdapter<ApplicationInfo> {
    private List<ApplicationInfo> appsList = null;
    public static final String KEY_p_id = "flash_alert";
    public static final String PREFS_NAME = "flash_alert_pref";
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    private Context context;
    private PackageManager packageManager;
    /**
     * Indexed by list position; it must hold appsList.size() entries, because getView reads
     * checkList.get(position) for every row.
     */
    private ArrayList<Boolean> checkList = new ArrayList<Boolean>();
    ArrayList<String> appFilter = new ArrayList<String>();

    public ApplicationListAdapter(Context context, int textViewResourceId,
                                  List<ApplicationInfo> appsList) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        this.appsList = appsList;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        packageManager = context.getPackageManager();

        appFilter = new ArrayList<String>();
        // Uses the same layout the accessibility service reads: an int "size" and string keys
        // "valueOfPackageName0" upward.
        int size = settings.getInt("size", 0);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                appFilter.add(settings.getString("valueOfPackageName" + i, "abc"));
                Log.i("*vdsfvsdf*__", appFilter.get(i));
            }
        }

        // Marks a row checked when its package is stored; for example, stored [com.a] and apps
        // [com.b, com.a] give checkList [false, true].
        if(size > 0){
            for (int i = 0; i < appsList.size(); i++) {
                String PackageName = appsList.get(i).packageName;
                if (appFilter.contains(PackageName)) {
                    checkList.add(i,true);
                    Log.i("*abcd*__",PackageName);

                }
                else{
                    checkList.add(i,false);

                }
            }
        }
        else{

            // With nothing stored, every row starts unchecked.
            for (int i = 0; i < appsList.size(); i++) {
                checkList.add(i,false);

            }
        }

    }

    @Override
    public int getCount() {
        return ((null != appsList) ? appsList.size() : 0);
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return ((null != appsList) ? appsList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // Reuses recycled row views; the listener and tag set below are replaced for the row's new
        // position.
        if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.snippet_list_row, null);
        } else {
            view = convertView;
        }

        final ApplicationInfo data = appsList.get(position);
        if (null != data) {


            TextView appName = (TextView) view.findViewById(R.id.app_name);
            TextView packageName = (TextView) view.findViewById(R.id.app_paackage);
            ImageView iconview = (ImageView) view.findViewById(R.id.app_icon);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_app);

            // The tag carries this row's position so the listener updates the right checkList slot
            // even after the view is recycled.
            checkBox.setTag(position);


            // The listener is replaced before setChecked below, so when that call changes a
            // recycled box's state it fires this row's listener, which rewrites the stored
            // selection.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    String appname = data.packageName;
                    int position = (Integer) buttonView.getTag();

                    if (isChecked) {
                        checkList.set(position, true);
                        appFilter.add(appname);
                        Log.i("__@aaa@@__", appname);
                    } else {
                        // Unchecking a package that isn't in the list leaves checkList and
                        // appFilter unchanged.
                        if (appFilter.contains(appname)) {
                            appFilter.remove(appname);
                            checkList.set(position, false);
                            Log.i("__@bbb@@__", appname);

                        }
                    }

                    // Drop duplicates, then store the selected packages as indexed keys
                    settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    editor = settings.edit();
                    // The HashSet drops duplicates, such as a package added twice, and can reorder
                    // the list, so stored indices may change order on each save.
                    HashSet hs = new HashSet();
                    hs.addAll(appFilter);
                    appFilter.clear();
                    appFilter.addAll(hs);
                    // Keys past the new size are not removed, but readers stop at "size"; for
                    // example, going from 3 selected to 2 writes indices 0 and 1 and size 2, and
                    // index 2 is ignored.
                    for (int i = 0; i < appFilter.size(); i++) {
                        editor.putString("valueOfPackageName" + i, appFilter.get(i));
                    }
                    editor.putInt("size", appFilter.size());
                    editor.commit();
                }
            });
            checkBox.setChecked(checkList.get(position));

            // Label and icon are loaded from the package manager on the main thread each time a
            // row is shown.
            appName.setText(data.loadLabel(packageManager));
            packageName.setText(data.packageName);
            iconview.setImageDrawable(data.loadIcon(packageManager));
        }
        return view;
    }
}
