/*
 * Drives MainActivity through Start.launch against a fresh StubServer for each test and checks the
 * rendered screen from Start.screen, the stored preferences and any dialog shown. The preferences
 * seeded before launch select the case. A stored code switches on company mode and sends an update
 * request, and each test's code draws a different answer from the stub server: a new slogan, a
 * deactivation with or without a message, or an answer missing its keys. Answers arrive on the
 * main looper, so tests that depend on one poll with Start.await. A start counter in preferences
 * drives the rate dialog, and the last test registers a fake browser so that the web fallback can
 * resolve.
 */
package nl.renbezo.scantacts_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

/** Jobs 1, 9, 10 and 11: the main screen, the update check, the rate dialog and the ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Started before and closed after each test, so every test gets its own server.
     */
    private StubServer server;
    private SharedPreferences preferences;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void startsWithOneTabShowingThePlaceholder() {
        // With nothing stored, the app runs without a company code.
        MainActivity activity = Start.launch(server);

        String screen = Start.screen(activity);
        // The screen dump is checked by its prefix: the toolbar title, a single tab named Show,
        // then the content root.
        assertTrue(screen, screen.startsWith("Toolbar: ScanTacts\nTab: Show\nContentFrameLayout"));
        assertFalse(screen, screen.contains("Tab: Profile"));
        ImageView qr = activity.findViewById(R.id.qrcodeprofile1);
        // getCreatedFromResId shows which resource the bitmap was decoded from, here the
        // generatefirst placeholder that stands in while no card exists.
        assertEquals(R.drawable.generatefirst,
                shadowOf(((BitmapDrawable) qr.getDrawable()).getBitmap()).getCreatedFromResId());
        // no code stored: an ad is requested, but its container shows only once one loads
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout).getVisibility());
    }

    @Test
    public void twoProfilesWithACompanyGiveTwoTabsInItsColours() throws Exception {
        // Seeds a company code, the two-profile flag, a custom name for profile 2, an ARGB colour
        // string and a slogan with HTML markup.
        preferences.edit().putString("code", "ACME1").putBoolean("two_scantacts", true)
                .putString("name_profile2", "Work").putString("color1", "#FF2E7D32")
                .putString("slogan", "Tools that <b>last</b>").commit();

        MainActivity activity = Start.launch(server);

        // Profile 1 keeps its default tab title while profile 2 takes the name from name_profile2.
        assertTrue(Start.screen(activity).startsWith("Toolbar: ScanTacts\nTab: Profile 1\nTab: Work\n"));
        // The color1 string is parsed as ARGB and set as the toolbar's plain colour background, so
        // it reads back as 0xFF2E7D32.
        assertEquals(0xFF2E7D32, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertNotNull(activity.findViewById(R.id.qrcodeprofile2));
    }

    @Test
    public void updateCheckStoresAndShowsAChangedSloganWithOneTab() throws Exception {
        preferences.edit().putString("code", "ACME1").putString("slogan", "Old slogan").commit();

        MainActivity activity = Start.launch(server);
        TextView slogan = activity.findViewById(R.id.tvProfile1Slogan);
        // The new slogan comes from the network answer, so the looper runs until the text changes
        // or the wait runs out.
        Start.await(() -> slogan.getText().toString().equals("Tools that last"));

        // The raw markup is stored, while the view shows it rendered as plain text without the
        // tags.
        assertEquals("Tools that <b>last</b>", preferences.getString("slogan", null));
        assertEquals("Tools that last", slogan.getText().toString());
        // A code that is still active is kept.
        assertEquals("ACME1", preferences.getString("code", null));
    }

    @Test
    public void deactivatedCodeWipesTheCompanyAndShowsTheServersMessage() throws Exception {
        preferences.edit().putString("code", "OLD42").putString("companyname", "Old Company")
                .putString("color1", "#FF8E24AA").commit();

        // For this code the server reports the subscription as ended, so the app shows a dialog.
        Start.launch(server);
        Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the server's text and offers a Contact us button.
        assertEquals("Old Company has ended its ScanTacts subscription.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Contact us", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Code, company name and colour are all removed, which returns the app to its no-company
        // state.
        assertNull(preferences.getString("code", null));
        assertNull(preferences.getString("companyname", null));
        assertNull(preferences.getString("color1", null));
    }

    @Test
    public void deactivationWithoutAMessageShowsTheBundledText() throws Exception {
        preferences.edit().putString("code", "GONE99").commit();

        MainActivity activity = Start.launch(server);
        Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // With no message in the answer, the dialog falls back to the stoppedcooperation string
        // resource.
        assertEquals(activity.getString(R.string.stoppedcooperation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The code is still wiped even though the answer carried no message.
        assertNull(preferences.getString("code", null));
    }

    @Test
    public void anUpdateAnswerWithoutItsKeysChangesNothing() throws Exception {
        preferences.edit().putString("code", "HALF1").putString("slogan", "Old slogan").commit();

        MainActivity activity = Start.launch(server);
        // A malformed answer is logged under the tag error, and waiting for that log is how the
        // test knows the answer was handled.
        Start.await(() -> !ShadowLog.getLogsForTag("error").isEmpty());

        // A malformed answer keeps the code and the slogan, shows no dialog and does not close the
        // activity.
        assertEquals("HALF1", preferences.getString("code", null));
        assertEquals("Old slogan", preferences.getString("slogan", null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOnceFromTheEleventhStart() {
        // The counter holds earlier starts, so with 9 stored this launch is the tenth and shows no
        // dialog.
        preferences.edit().putInt("starts", 9).commit();
        MainActivity tenth = Start.launch(server);
        assertNull(tenth.getSupportFragmentManager().findFragmentByTag("rateAppDialog"));

        // The second launch sees the same preferences, making it the eleventh start and the first
        // to show the dialog.
        MainActivity eleventh = Start.launch(server);
        DialogFragment rate = (DialogFragment) eleventh.getSupportFragmentManager().findFragmentByTag("rateAppDialog");
        View dialog = rate.requireView();
        assertEquals("Rate our app", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(eleventh.getString(R.string.rate_our_app_message),
                ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("No, thanks", ((TextView) dialog.findViewById(R.id.bNoThanks)).getText().toString());
        // rateShown is set when the dialog appears, and it is what keeps the dialog from showing
        // again.
        assertTrue(preferences.getBoolean("rateShown", false));

        // Sure opens the store app's page for this package.
        dialog.findViewById(R.id.bSure).performClick();
        Intent store = shadowOf(eleventh).getNextStartedActivity();
        assertEquals("market://details?id=nl.renbezo.scantacts_free", store.getDataString());

        // The twelfth start sees rateShown and shows nothing, even though the counter is past ten.
        MainActivity twelfth = Start.launch(server);
        assertNull(twelfth.getSupportFragmentManager().findFragmentByTag("rateAppDialog"));
    }

    @Test
    public void withoutAStoreAppSureOpensTheWebPage() {
        // The web page the app opens when no store app can handle the market link.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=nl.renbezo.scantacts_free"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only this web intent gets a handler, so nothing resolves the market link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, startActivity throws for any intent nothing resolves, as on a
        // device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With 10 stored starts, the next launch is the eleventh and shows the rate dialog.
        preferences.edit().putInt("starts", 10).commit();

        MainActivity activity = Start.launch(server);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateAppDialog"))
                .requireView().findViewById(R.id.bSure).performClick();

        // Only the URI is compared, since the started intent can differ from the one built here in
        // other fields.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
