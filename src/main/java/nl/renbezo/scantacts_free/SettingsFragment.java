/*
 * Builds the settings screen from one of two preference XML resources, chosen by whether a stored
 * company code exists, and wires clickable entries to open other screens. Four entries start the
 * Forms activity with a "key" extra naming the page, and the company code entry starts
 * CompanyCode; each launch is followed by a slide transition. When a code is loaded, the two
 * profile name entries show their stored names as summaries. A shared preference listener keeps
 * those summaries current; it is registered in onCreatePreferences and onResume and removed in
 * onPause.
 */
package nl.renbezo.scantacts_free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public final class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * lambda with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Read once when the preferences are created, so a later change to the stored code does not
     * switch the XML or the summary behavior until the preferences are rebuilt.
     */
    private String code;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        code = sharedPreferences.getString("code", null);

        // Each lookup below is null-checked because findPreference returns null for a key absent
        // from the loaded XML.
        setPreferencesFromResource(code == null ? R.xml.preferences: R.xml.preferences_company_loaded, rootKey);
        Preference feedbackPref = findPreference("key_feedback");
        if (feedbackPref!=null){
            feedbackPref.setOnPreferenceClickListener(preference -> {
                Intent addIntent = new Intent(getActivity(), Forms.class);
                // The extra value is the only difference between the four Forms entries: feedback,
                // privacy, company_code or faq.
                addIntent.putExtra("key", "feedback");
                startActivity(addIntent);
                Activity activity;
                if((activity = getActivity()) != null) {
                    // Called right after startActivity so the slide animations apply to this
                    // launch; getActivity is null-checked because the fragment may already be
                    // detached.
                    activity.overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
                }
                // Returning true marks the click as handled.
                return true;
            });
        }
        Preference codePref = findPreference("key_companycode");
        if (codePref!=null){
            codePref.setOnPreferenceClickListener(preference -> {
                Intent addIntent = new Intent(getActivity(), CompanyCode.class);
                startActivity(addIntent);
                Activity activity;
                if((activity = getActivity()) != null) {
                    activity.overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
                }
                return true;
            });
        }
        Preference privacyPref = findPreference("key_privacy");
        if (privacyPref!=null){
            privacyPref.setOnPreferenceClickListener(preference -> {
                Intent addIntent = new Intent(getActivity(), Forms.class);
                addIntent.putExtra("key", "privacy");
                startActivity(addIntent);
                Activity activity;
                if((activity = getActivity()) != null) {
                    activity.overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
                }
                return true;
            });
        }
        Preference requestPref = findPreference("key_request");
        if (requestPref!=null){
            requestPref.setOnPreferenceClickListener(preference -> {
                Intent addIntent = new Intent(getActivity(), Forms.class);
                addIntent.putExtra("key", "company_code");
                startActivity(addIntent);
                Activity activity;
                if((activity = getActivity()) != null) {
                    activity.overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
                }
                return true;
            });
        }
        Preference faqPref = findPreference("key_faq");
        if (faqPref!=null){
            faqPref.setOnPreferenceClickListener(preference -> {
                Intent addIntent = new Intent(getActivity(), Forms.class);
                addIntent.putExtra("key", "faq");
                startActivity(addIntent);
                Activity activity;
                if((activity = getActivity()) != null) {
                    activity.overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
                }
                return true;
            });
        }
        // Fills the summaries once up front, because the listener only fires on later changes.
        updateSummaries(sharedPreferences);
        // Always refreshes from the default shared preferences, whichever instance reported the change
        listener = (sharedPreferences1, key) -> updateSummaries(sharedPreferences);

        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);

    }

    @Override
    public void onResume() {
        // Registers the same listener object that onPause removes, so the two must stay paired.
        super.onResume();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private void updateSummaries(SharedPreferences sharedPreferences) {
        // With no code loaded, the profile name summaries are left untouched.
        if (code != null) {
            // A missing name falls back to an empty summary.
            String name1 = sharedPreferences.getString("name_profile1", "");
            Preference namePreference1 = findPreference("name_profile1");
            if (namePreference1 != null) {
                namePreference1.setSummary(name1);
            }
            String name2 = sharedPreferences.getString("name_profile2", "");
            Preference namePreference2 = findPreference("name_profile2");
            if (namePreference2 != null) {
                namePreference2.setSummary(name2);
            }
        }
    }
}
