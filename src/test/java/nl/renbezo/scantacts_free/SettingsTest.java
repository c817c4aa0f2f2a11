/*
 * Opens Settings the way a user would, through the main screen's menu, then checks which
 * preferences exist and which screen each one starts. One helper returns the
 * PreferenceFragmentCompat in the content view, and the other clicks a preference and returns the
 * next activity the application recorded, so each click is checked on its own intent. The stored
 * preferences select the case. Without a code, the company entries are absent and the request
 * entry is shown; with a code and two profiles, the profile names appear as summaries and become
 * the main screen's tab titles. Forms is checked online and offline, and About for its texts and
 * its privacy link.
 */
package nl.renbezo.scantacts_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Jobs 4, 5 and 6: Settings and the screens it opens, Forms and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The menu click only records the Settings intent, and building the activity from it gives the
     * real screen.
     */
    private static PreferenceFragmentCompat openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The preference fragment sits in the content view, so it is found by
        // android.R.id.content.
        return (PreferenceFragmentCompat) Robolectric.buildActivity(Settings.class, settings).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the preference with this key and returns the screen it starts. */
    private static Intent click(PreferenceFragmentCompat settings, String key) {
        settings.findPreference(key).performClick();
        // The intent is read from the application shadow, so it is found whichever context started
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutACompanyEachEntryOpensItsScreen() {
        PreferenceFragmentCompat settings = openSettings();

        // two_scantacts is removed when no company code is stored.
        assertNull(settings.findPreference("two_scantacts"));
        assertEquals(CompanyCode.class.getName(), click(settings, "key_companycode").getComponent().getClassName());
        // key_request, key_feedback, key_faq and key_privacy open Forms pages chosen by the key
        // extra, and the privacy intent is also checked for its Forms target.
        assertEquals("company_code", click(settings, "key_request").getStringExtra("key"));
        assertEquals("feedback", click(settings, "key_feedback").getStringExtra("key"));
        assertEquals("faq", click(settings, "key_faq").getStringExtra("key"));
        Intent privacy = click(settings, "key_privacy");
        assertEquals(Forms.class.getName(), privacy.getComponent().getClassName());
        assertEquals("privacy", privacy.getStringExtra("key"));
        // About is reached by its position as the last preference, so any entry added after it
        // breaks this check.
        settings.getPreferenceScreen().getPreference(settings.getPreferenceScreen().getPreferenceCount() - 1)
                .performClick();
        assertEquals(About.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withACompanyTheProfileNamesShowAndNameTheTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("code", "ACME1")
                .putBoolean("two_scantacts", true).putString("name_profile2", "Work").commit();
        PreferenceFragmentCompat settings = openSettings();

        // With a company code, the request entry is removed.
        assertNull(settings.findPreference("key_request"));
        EditTextPreference name2 = settings.findPreference("name_profile2");
        // The summary shows the stored name and follows when the text changes.
        assertEquals("Work", name2.getSummary());
        name2.setText("Sales");
        assertEquals("Sales", name2.getSummary());
        // Profile 1 has no stored name, so its summary is empty.
        assertEquals("", settings.findPreference("name_profile1").getSummary());
        try (StubServer server = StubServer.start()) {
            // The renamed profile 2 gives the second tab its title on the next launch.
            assertTrue(Start.screen(Start.launch(server)).contains("Tab: Sales\n"));
        }
    }

    @Test
    public void formsShowThePageOfTheirKeyOrTheNoInternetText() {
        Intent faq = new Intent(RuntimeEnvironment.getApplication(), Forms.class).putExtra("key", "faq");
        Forms online = Robolectric.buildActivity(Forms.class, faq).setup().get();
        // The key extra selects both the toolbar title and the page that is loaded.
        assertEquals("FAQ", ((Toolbar) online.findViewById(R.id.toolbarrequest)).getTitle());
        assertEquals("https://www.company.example/faq/",
                shadowOf((WebView) online.findViewById(R.id.wvRequest)).getLastLoadedUrl());
        assertEquals(View.GONE, online.findViewById(R.id.tvNoInternet).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Forms offline = Robolectric.buildActivity(Forms.class, faq).setup().get();
        // Offline, the no-internet text replaces the web view and no page is loaded.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tvNoInternet).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.wvRequest).getVisibility());
        assertNull(shadowOf((WebView) offline.findViewById(R.id.wvRequest)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheYearAndOpensThePrivacyPage() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("ScanTacts", ((TextView) about.findViewById(R.id.tvAppname)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersionnumber)).getText().toString());
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " ScanTacts",
                ((TextView) about.findViewById(R.id.tvcopyright)).getText().toString());

        // The privacy link starts a page with key privacy, the same key the Settings entry uses.
        about.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertNotNull(privacy);
        assertEquals("privacy", privacy.getStringExtra("key"));
    }
}
