/*
 * Builds the settings screen as a fixed list of eight titled rows and handles each tap by its
 * position: notification settings, store page, support email, privacy policy, automatic login, two
 * social profiles, and a version row with no action. The adapter gives only row 4 a visible
 * checkbox, bound to the automatic-login flag that PreferencesHelper loads when the view is
 * created and saves on every change. Tapping that row toggles the box, which triggers the same
 * save. The notification screen is started for a result with request code 1, and onActivityResult
 * turns that result into an error toast.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.AcademiaCorpoMente.library.PreferencesHelper;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {
    private ListView listView;
    /**
     * Cached copy of the automatic-login preference, read when the view is created and rewritten
     * by the checkbox listener.
     */
    boolean boolAutomaticLogin;
    /**
     * Set by the adapter when it binds row 4, so the click handler can toggle that same box.
     */
    public CheckBox checkBox;
    PreferencesHelper preferencesHelper;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        final View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        preferencesHelper = new PreferencesHelper(getActivity());
        boolAutomaticLogin = preferencesHelper.getBoolAutomaticLogin();

        listView = (ListView) rootView.findViewById(R.id.listViewPreferences);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The order here fixes the positions the click handler switches on; inserting a row shifts
        // every action after it.
        final ArrayList<ListRecord> rows = new ArrayList<ListRecord>();
        rows.add(new ListRecord(getString(R.string.settings_options_1_title), getString(R.string.settings_options_1_message)));
        rows.add(new ListRecord(getString(R.string.settings_options_2_title), getString(R.string.settings_options_2_message)));
        rows.add(new ListRecord(getString(R.string.settings_options_3_title), getString(R.string.settings_options_3_message)));
        rows.add(new ListRecord(getString(R.string.settings_options_4_title), getString(R.string.settings_options_4_message)));
        rows.add(new ListRecord(getString(R.string.settings_options_5_title), getString(R.string.settings_options_5_message)));
        rows.add(new ListRecord(getString(R.string.settings_options_6_title), getString(R.string.settings_options_6_message)));
        rows.add(new ListRecord(getString(R.string.settings_options_7_title), getString(R.string.settings_options_7_message)));

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The version row shows the installed versionName after its label; if the package
            // lookup fails it shows "1" instead.
            rows.add(new ListRecord(getString(R.string.settings_options_8_title), getString(R.string.settings_options_8_message) + pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e1) {
            rows.add(new ListRecord(getString(R.string.settings_options_8_title), getString(R.string.settings_options_8_message) +"1"));
            e1.printStackTrace();
        }

        final SharedPreferences prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        listView.setAdapter(new PreferencesItemAdapter(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens notification settings for the stored member number, or "" when none is
                // stored.
                if (position == 0) {
                    Intent i = new Intent(getActivity().getApplicationContext(), NotificationSettingsActivity.class);
                    i.putExtra("numSocio", prefs.getString("numSocio", ""));
                    startActivityForResult(i, 1);
                }
                else if (position == 1) {
                    // Tries the store app scheme first; if no app handles it,
                    // ActivityNotFoundException falls back to the web store page.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getBaseContext().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getBaseContext().getPackageName())));
                    }
                } else if (position == 2) {
                    try {
                        // ACTION_SEND with text/plain lets any mail or share app take it; the
                        // subject fills the settings_1 format with the app name.
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@samplefitness.example" });
                        i.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.settings_1), "ExampleClubApp"));
                        startActivity(i);
                    }
                    catch (ActivityNotFoundException e) {
                        // Shown when no installed app can receive the message.
                        Toast.makeText(getActivity().getBaseContext(), R.string.settings_2, Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 3) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://samplefitness.example/privacy_policy/"));
                    startActivity(intent);
                } else if (position == 4) {
                    // Toggling the box fires myCheckChangList, which saves the new value, so a tap
                    // on the row and a tap on the box itself both persist.
                    checkBox.setChecked(!checkBox.isChecked());
                }
                else if (position == 5) {
                    try {
                        // getPackageInfo throws when the app is not installed; that, or any
                        // failure to start the app, falls through to the web profile.
                        getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000001"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleFitnessApp"));
                        startActivity(intent);
                    }
                } else if (position == 6) {
                    try {
                        // Same check-then-fallback as the row above, for the other profile.
                        getActivity().getPackageManager().getPackageInfo("com.facebook.android", 0);
                        Intent intentFb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001"));
                        intentFb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentFb);
                    } catch (Exception e) {
                        Intent intentFb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/samplefitnessapp"));
                        startActivity(intentFb);
                    }
                }
            }

        });
        return rootView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // NotificationSettingsActivity reports its errors with RESULT_OK
        if (requestCode == 1) {
            // Back navigation finishes NotificationSettingsActivity without a result, which
            // arrives as RESULT_CANCELED and shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), getString(R.string.notification_settings_error_toast), Toast.LENGTH_LONG).show();
            }
        }
    }

    public class ListRecord
    {
        public String title;
        public String description;

        public ListRecord(String t, String d)
        {
            this.title=t;
            this.description=d;
        }
    }

    public class PreferencesItemAdapter extends ArrayAdapter<ListRecord>
    {
        private ArrayList<ListRecord> rows;

        public PreferencesItemAdapter(Context context, int textViewResourceId, ArrayList<ListRecord> r)
        {
            super(context, textViewResourceId, r);
            this.rows = r;
        }

        /**
         * Shared by whichever view currently shows row 4; each change updates the cached flag and
         * saves it immediately.
         */
        CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                boolAutomaticLogin = isChecked;
                preferencesHelper.setBoolAutomaticLogin(boolAutomaticLogin);
                preferencesHelper.savePreferences();
            }
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ListRecord row = rows.get(position);
            LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows with a null description are drawn as separator headers showing only a title;
            // every row built in onCreateView has a description.
            if(row.description != null)
            {
                if (v == null)
                    v = vi.inflate(R.layout.list_item_preferences, null);
                if(row != null)
                {
                    TextView titlePrefs = (TextView)v.findViewById(R.id.titlePrefs);
                    TextView descriptionPrefs = (TextView)v.findViewById(R.id.descriptionPrefs);

                    if(titlePrefs != null)
                    {
                        titlePrefs.setText(row.title);
                    }

                    if(descriptionPrefs != null)
                    {
                        descriptionPrefs.setText(row.description);
                    }

                    CheckBox rowCheckBox = (CheckBox)v.findViewById(R.id.checkBoxPrefs);
                    // The listener is removed before setChecked, so rebinding a reused view does
                    // not trigger a save with a stale value.
                    rowCheckBox.setOnCheckedChangeListener(null);
                    // Only row 4 shows the checkbox; the other rows hide it with GONE so it takes
                    // no space.
                    if (position == 4) {
                        checkBox = rowCheckBox;
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(boolAutomaticLogin);
                        checkBox.setOnCheckedChangeListener(myCheckChangList);
                    } else {
                        rowCheckBox.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                if (v == null)
                    v = vi.inflate(R.layout.listseparator, null);
                if(row != null)
                {
                    TextView titlePrefs = (TextView)v.findViewById(R.id.textSeparator);
                    if(titlePrefs != null)
                    {
                        titlePrefs.setText(row.title);
                    }
                }
            }
            return v;
        }
    }
}
