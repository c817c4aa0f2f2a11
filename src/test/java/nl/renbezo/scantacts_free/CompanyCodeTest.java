/*
 * Robolectric tests that drive CompanyCode and DeepLink against a local StubServer. The server's
 * base URL is written to the server preference before each test, and the server is closed after
 * it. setUp also stores a name for profiles 1 and 2. Helpers fill the code field, tap verify,
 * answer the profile-choice dialog and idle the main looper, while Start.await waits for
 * conditions that background work makes true. The checks cover stored preferences, profile fields,
 * saved files, toasts, labels and fragments.
 */
package nl.renbezo.scantacts_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Jobs 7 and 8: a company's branding loaded by its code or by a link, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CompanyCodeTest {
    private StubServer server;
    private Context context;
    private SharedPreferences preferences;
    /**
     * A plain MainActivity instance, used only for its profile-file helpers.
     */
    private final MainActivity main = new MainActivity();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the server URL is stored before any screen is built.
        preferences.edit().putString("server", server.baseUrl()).commit();
        // The last argument of saveProfileField picks the profile, so each of the two profiles
        // gets its own name.
        main.saveProfileField(context, "name", "Ann", "1");
        main.saveProfileField(context, "name", "Ann at work", "2");
    }

    @After
    public void stopServer() {
        server.close();
    }

    private CompanyCode screenWithCode(String code) {
        // setup runs the activity through create, start and resume, so its views exist before they
        // are looked up.
        CompanyCode screen = Robolectric.buildActivity(CompanyCode.class).setup().get();
        EditText input = screen.findViewById(R.id.etCompanycode);
        input.setText(code);
        // Gives the activity a current focus on the code field.
        shadowOf(screen).setCurrentFocus(input);
        return screen;
    }

    /** Taps verify and answers the profile choice (0 = yes, 1 = no). */
    private static void verifyAndChoose(CompanyCode screen, int choice) {
        // After the click, idling the main looper runs the posted dialog show, so the fragment
        // tagged bier can be found.
        screen.findViewById(R.id.bVerify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("bier");
        ((AlertDialog) dialog.requireDialog()).getButton(
                choice == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // A second idle runs the work posted by the dialog button's click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String verifyLabel(CompanyCode screen) {
        return ((Button) screen.findViewById(R.id.bVerify)).getText().toString();
    }

    @Test
    public void aKnownCodeLoadsTheCompanyBranding() throws Exception {
        CompanyCode screen = screenWithCode("ACME1");
        // Between hold and release, the test checks that the fragment tagged verify is present
        // while the request is pending.
        server.hold();
        verifyAndChoose(screen, 0);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("verify"));
        server.release();
        // Loading is taken as complete once the verify button shows the second-profile label.
        Start.await(() -> verifyLabel(screen).equals(screen.getString(R.string.setcompanysecondprofile)));

        assertEquals("ACME1", preferences.getString("code", null));
        assertEquals("Acme Tools", preferences.getString("companyname", null));
        assertEquals("Tools that <b>last</b>", preferences.getString("slogan", null));
        // Answering yes (0) stores companySecondProfile 0 and copies the company name into profile
        // 2.
        assertEquals(0, preferences.getInt("companySecondProfile", 1));
        assertEquals("Acme Tools", main.readProfileFile(context, "company", "2"));
        assertTrue(context.getFileStreamPath("companylogo").exists());
        assertNotNull(((ImageView) screen.findViewById(R.id.ivCompanyLogo)).getDrawable());
        // The same ARGB value is checked again on MainActivity's toolbar below, after relaunching
        // with two_scantacts set.
        assertEquals(0xFF2E7D32, ((ColorDrawable) screen.findViewById(R.id.toolbarcompany).getBackground()).getColor());

        preferences.edit().putBoolean("two_scantacts", true).commit();
        MainActivity branded = Start.launch(server);
        assertEquals(0xFF2E7D32, ((ColorDrawable) branded.findViewById(R.id.toolbar).getBackground()).getColor());
        assertNotNull(((ImageView) branded.findViewById(R.id.logooverqrprofile2)).getDrawable());
    }

    @Test
    public void unknownInactiveBadlyColouredAndIncompleteCodesStoreNothing() throws Exception {
        CompanyCode screen = screenWithCode("NOSUCH");
        // Calls verifyCompanyCode directly, so no profile choice dialog is involved.
        screen.verifyCompanyCode();
        Start.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The code you entered is not correct.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etCompanycode)).setText("OLD42");
        screen.verifyCompanyCode();
        // For OLD42 the wait is for an alert dialog, and the inactive message is then expected as
        // the latest toast.
        Start.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This code is not active at this moment", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etCompanycode)).setText("BADCO");
        screen.verifyCompanyCode();
        Start.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please contact your ScanTacts representative.",
                ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etCompanycode)).setText("HALF1");
        screen.verifyCompanyCode();
        Start.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Company info did not download correctly. Please try again.",
                ShadowToast.getTextOfLatestToast());
        // After all four failing codes, no verify fragment remains. The checks below confirm
        // nothing was stored and the label is back to verify.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("verify"));

        assertNull(preferences.getString("code", null));
        assertNull(preferences.getString("companyname", null));
        assertEquals(screen.getString(R.string.verify), verifyLabel(screen));
    }

    @Test
    public void aBlankCodeIsIgnoredAndOfflineOnlyWarns() {
        // A code of only spaces is not sent and does not open the choice dialog.
        CompanyCode screen = screenWithCode("  ");
        screen.findViewById(R.id.bVerify).performClick();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("bier"));

        ((EditText) screen.findViewById(R.id.etCompanycode)).setText("ACME1");
        // With no active network the check fails at once, so the toast is read without waiting.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        screen.verifyCompanyCode();
        assertEquals(screen.getString(R.string.activeinternetconnection), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("verify"));
    }

    @Test
    public void withACompanyLoadedTheChoiceAppliesToTheSecondProfile() {
        // Storing a code and company name first makes the screen open in its loaded state, which
        // the verify label shows.
        preferences.edit().putString("code", "ACME1").putString("companyname", "Acme Tools").commit();
        CompanyCode screen = screenWithCode("ACME1");
        assertEquals(screen.getString(R.string.setcompanysecondprofile), verifyLabel(screen));

        // Answering no stores 1 and leaves profile 2's company empty, yet profile 2's card file
        // Scantact2 is still written.
        verifyAndChoose(screen, 1);
        assertEquals(1, preferences.getInt("companySecondProfile", 0));
        assertEquals("", main.readProfileFile(context, "company", "2"));
        assertTrue(context.getFileStreamPath("Scantact2").exists());

        // Answering yes later overwrites the choice with 0 and fills profile 2's company. Since a
        // width is passed, no verify fragment is added.
        verifyAndChoose(screen, 0);
        assertEquals(0, preferences.getInt("companySecondProfile", 1));
        assertEquals("Acme Tools", main.readProfileFile(context, "company", "2"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("verify"));
    }

    @Test
    public void removeClearsTheCompany() {
        preferences.edit().putString("code", "ACME1").putString("companyname", "Acme Tools")
                .putString("color1", "#FF2E7D32").commit();
        CompanyCode screen = screenWithCode("");

        // Remove is expected to clear the code, the colours and the logo file while profile 1's
        // card file still exists.
        screen.findViewById(R.id.bRemove).performClick();
        assertNull(preferences.getString("code", null));
        assertNull(preferences.getString("color1", null));
        assertFalse(context.getFileStreamPath("companylogo").exists());
        assertTrue(context.getFileStreamPath("Scantact1").exists());
        assertEquals(screen.getString(R.string.companyinforemoved), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.verify), verifyLabel(screen));
    }

    @Test
    public void requestOpensTheFormAndBackReturnsToSettings() {
        CompanyCode screen = screenWithCode("");
        screen.findViewById(R.id.bRequest).performClick();
        // The request button passes key company_code, the key Forms maps to the request-code
        // title.
        assertEquals("company_code", shadowOf(screen).getNextStartedActivity().getStringExtra("key"));

        // Back from this screen is expected to start Settings.
        screen.onBackPressed();
        assertEquals(Settings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkWithAKnownCodeBrandsTheAppAndOpensIt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/c/ACME1"));
        // The link must resolve to DeepLink through the package manager.
        assertEquals(DeepLink.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        DeepLink deepLink = Robolectric.buildActivity(DeepLink.class, link).setup().get();
        // The wait ends once DeepLink is finishing.
        Start.await(deepLink::isFinishing);

        assertEquals(MainActivity.class.getName(),
                shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Acme Tools", preferences.getString("companyname", null));
        // Colours from a link are stored as "#AARRGGBB" strings, the form parseColor reads
        // elsewhere.
        assertEquals("#FF43A047", preferences.getString("color2", null));
        assertTrue(context.getFileStreamPath("companylogo").exists());
        // Through a link, the company name goes into profile 1's company field.
        assertEquals("Acme Tools", main.readProfileFile(context, "company", "1"));
    }

    @Test
    public void aLinkWithAnUnknownCodeOrNoAnswerOnlyWarns() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/c/NOSUCH"));
        Robolectric.buildActivity(DeepLink.class, link).setup();
        Start.await(() -> "The code you entered is not correct.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("The code you entered is not correct.", ShadowToast.getTextOfLatestToast());
        assertNull(preferences.getString("code", null));

        ShadowToast.reset();
        Robolectric.buildActivity(DeepLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/c/HALF1"))).setup();
        Start.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Company info"));
        assertEquals("Company info did not download correctly. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(preferences.getString("code", null));

        // With the server closed, the link gets no answer and the same download message as the
        // incomplete company is expected.
        server.close();
        Robolectric.buildActivity(DeepLink.class, link).setup();
        Start.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Company info"));
        assertEquals("Company info did not download correctly. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
