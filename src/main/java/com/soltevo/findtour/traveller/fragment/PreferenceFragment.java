/*
 * Builds the settings screen from the R.xml.preference resource and wires four of its entries.
 * About, feedback and contact each get an Intent that the preference framework launches on click,
 * and logout gets a click listener. The User comes in through the arguments set by newInstance, is
 * read back in onCreate and is forwarded to the feedback screen. Logout blanks the stored login
 * values, reports RESULT_OK, closes the host activity and opens LoginActivity.
 */
package com.soltevo.findtour.traveller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.soltevo.common.utils.PreferenceUtils;
import com.soltevo.findtour.traveller.R;
import com.soltevo.findtour.traveller.activity.FeedbackActivity;
import com.soltevo.findtour.traveller.activity.LoginActivity;
import com.soltevo.findtour.traveller.activity.TravellerWebViewActivity;
import com.soltevo.findtour.traveller.activity.VersionActivity;
import com.soltevo.findtour.traveller.model.User;

/**
 * Settings screen. Use the {@link PreferenceFragment#newInstance} factory method
 * to create an instance of this fragment.
 */
public class PreferenceFragment extends com.soltevo.findtour.traveller.fragment.preference.PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Filled from the arguments in onCreate and null before then.
     */
    User mUser;
    Preference mLogoutPreference;
    Preference mVersionPreference;

    /**
     * The user goes into the arguments Bundle rather than a field so that the framework restores
     * it when it recreates the fragment, for example after a rotation.
     */
    public static PreferenceFragment newInstance(User user) {
        PreferenceFragment fragment = new PreferenceFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    public PreferenceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance: with the bare constructor
        // getArguments() returns null and this line throws.
        mUser = getArguments().getParcelable("user");
        // This call must come before the findPreference calls below, which look up keys in the
        // hierarchy it inflates and would return null otherwise.
        addPreferencesFromResource(R.xml.preference);
        Preference mAboutPreference=findPreference(getString(R.string.pref_key_about));
        Intent aboutIntent=new Intent(getActivity(),VersionActivity.class);
        mAboutPreference.setIntent(aboutIntent);

        Preference mFeedbackPreference=findPreference(getString(R.string.pref_key_feedback));
        Intent feedIntent=new Intent(getActivity(),FeedbackActivity.class);
        // Forwards the same User to the feedback screen under the "user" key.
        feedIntent.putExtra("user",mUser);
        mFeedbackPreference.setIntent(feedIntent);

        Preference mContactPreference=findPreference(getString(R.string.pref_key_contact));
        Intent contactIntent=new Intent(getActivity(),TravellerWebViewActivity.class);
        contactIntent.putExtra("type",3);
        mContactPreference.setIntent(contactIntent);

        mLogoutPreference=findPreference(getString(R.string.pref_key_logout));
        mLogoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logout is recorded by setting id, token and rytoken to empty strings; the keys
                // stay present and are not removed.
                PreferenceUtils.setPrefString(getActivity(),"id","");
                PreferenceUtils.setPrefString(getActivity(),"token","");
                PreferenceUtils.setPrefString(getContext(),"rytoken","");
                // finish() only schedules the end of the host activity, so getActivity() is still
                // usable for the startActivity call below.
                getActivity().setResult(Activity.RESULT_OK, null);
                getActivity().finish();
                Intent intent=new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPageEnd in onPause must get exactly the same page name so the analytics can pair the
        // start of the visit with its end.
        MobclickAgent.onPageStart("设置页面 PreferenceFragment");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置页面 PreferenceFragment");
    }
}
