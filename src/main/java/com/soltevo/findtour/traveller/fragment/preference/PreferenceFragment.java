package com.soltevo.findtour.traveller.fragment.preference;

import android.content.Context;

/**
 * Base of the settings fragment: the framework's preference fragment, which inflates the
 * preference XML (addPreferencesFromResource), finds preferences by key and shows them as a list.
 * It is a framework fragment (android.app.Fragment): host it with getFragmentManager().
 */
public class PreferenceFragment extends android.preference.PreferenceFragment {

    /**
     * The activity this fragment is attached to. Fragment.getContext() only exists from API 23;
     * this keeps it on the older systems the app runs on.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }
}
