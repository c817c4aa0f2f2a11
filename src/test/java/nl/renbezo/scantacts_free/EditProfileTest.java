/*
 * Tests that saving a profile writes its QR code as a PNG in the app's files under Scantact plus
 * the profile number, and checks the exact vCard text by decoding that image again with ZXing.
 * Profile fields are set in one of two ways: through the EditProfile screen, which saves when back
 * is pressed, or by calling MainActivity.saveProfileField and then CompanyCode.saveContactCard.
 * The tests share the app's default SharedPreferences, which hold the phone type choices, the
 * company name and the two-profile switch. The second-profile test runs the main screen through
 * Start.launch with the stub server, because that case needs a stored company code.
 */
package nl.renbezo.scantacts_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import java.nio.file.Files;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/** Job 2: editing a profile rebuilds its QR card; the vCard rules of saveContactCard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {
    /**
     * Application context from Robolectric, used to write profile files and read them back.
     */
    private Context context;
    /**
     * The default preferences the app reads its phone types, company name and tab index from.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The text of the QR card saved in file. */
    private String card(String file) throws Exception {
        // getFileStreamPath resolves the bare name, such as Scantact1, inside the app's private
        // files directory, where the card image is written.
        byte[] png = Files.readAllBytes(context.getFileStreamPath(file).toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills this row-major array with one ARGB int per pixel, using a stride equal
        // to the width, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // QRCodeReader throws if it finds no code, so a missing or unreadable card fails the test
        // with an exception rather than a text mismatch.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    @Test
    public void editingTheFirstProfileShowsItsNewCard() throws Exception {
        // setup runs create, start and resume, so the main screen is laid out before the click.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the first profile's QR image starts EditProfile, and Robolectric records that
        // intent instead of running it.
        main.get().findViewById(R.id.qrcodeprofile1).performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        // The profile number travels as a string extra and selects the file suffix, so edits here
        // land in Scantact1.
        assertEquals("1", edit.getStringExtra("callingActivity"));

        // Building EditProfile from the recorded intent gives it the same extra.
        EditProfile screen = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.etName)).setText("Ann Smith");
        ((EditText) screen.findViewById(R.id.etPhone)).setText("0201234567");
        ((EditText) screen.findViewById(R.id.etEmail)).setText("ann@acme.example");
        ((EditText) screen.findViewById(R.id.etCompany)).setText("Acme");
        ((EditText) screen.findViewById(R.id.etJobTitle)).setText("Engineer");
        ((EditText) screen.findViewById(R.id.etWebsite)).setText("https://acme.example");
        // Pressing back saves the fields, finishes the screen and writes the new card.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        // The expected card has an empty line after VERSION and lists only the filled fields, in
        // the order FN, ORG, TITLE, TEL, EMAIL, URL; with no phone preference stored, the phone is
        // typed WORK.
        assertEquals("BEGIN:VCARD\nVERSION:3.0\n\nFN:Ann Smith\nORG:Acme\nTITLE:Engineer"
                + "\nTEL;TYPE=WORK:0201234567\nEMAIL:ann@acme.example\nURL:https://acme.example"
                + "\nEND:VCARD", card("Scantact1"));
        // Pausing and resuming makes the main screen reload its card image, and idling the looper
        // lets queued work finish before the view is read.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView qr = main.get().findViewById(R.id.qrcodeprofile1);
        // A 320-pixel-wide bitmap means the generated card replaced the placeholder drawable.
        assertEquals(320, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void editingTheSecondProfileReturnsToItsTab() throws Exception {
        // A company code together with two_scantacts gives the main screen a second tab for
        // profile 2.
        preferences.edit().putString("code", "ACME1").putString("companyname", "Acme Tools")
                .putBoolean("two_scantacts", true).commit();
        // try-with-resources closes the stub server even when an assertion fails.
        try (StubServer server = StubServer.start()) {
            MainActivity main = Start.launch(server);
            ViewPager pager = main.findViewById(R.id.viewpager);
            // Moving the pager to the second page puts qrcodeprofile2 on screen to be clicked.
            pager.setCurrentItem(1);
            main.findViewById(R.id.qrcodeprofile2).performClick();
            Intent edit = shadowOf(main).getNextStartedActivity();
            assertEquals("2", edit.getStringExtra("callingActivity"));
            // Besides the string extra, the main screen stores the zero-based tab index as an int,
            // so profile 2 is stored as 1.
            assertEquals(1, preferences.getInt("callingActivity", 0));

            EditProfile screen = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
            ((EditText) screen.findViewById(R.id.etName)).setText("Ann at work");
            ((EditText) screen.findViewById(R.id.etPhone2)).setText("0612345678");
            screen.onBackPressed();

            // Only the name and the second phone field were filled, and that phone appears as the
            // single TEL line, typed WORK.
            assertEquals("BEGIN:VCARD\nVERSION:3.0\n\nFN:Ann at work\nTEL;TYPE=WORK:0612345678"
                    + "\nEND:VCARD", card("Scantact2"));
            // onResume reads the stored index back and moves the pager to it, returning the user
            // to the tab they left.
            main.onResume();
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void phoneTypesFollowThePreferencesAndExtraPhonesNeedACompany() throws Exception {
        MainActivity main = new MainActivity();
        // The last argument is the profile suffix, so every field here is stored for profile 1.
        main.saveProfileField(context, "name", "Bo", "1");
        main.saveProfileField(context, "phone", "111", "1");
        main.saveProfileField(context, "phone1", "222", "1");
        // As the expected cards show, phonePreference 2 types the first phone CELL and
        // phonePreference1 3 types the extra phone FAX.
        preferences.edit().putInt("phonePreference", 2).putInt("phonePreference1", 3).commit();

        // The arguments are the context, the image size in pixels and the profile number.
        new CompanyCode().saveContactCard(context, 320, "1");
        // No company name is stored yet, so the card carries only the first phone.
        assertEquals("BEGIN:VCARD\nVERSION:3.0\n\nFN:Bo\nTEL;TYPE=CELL:111\nEND:VCARD", card("Scantact1"));
        // without a company the extra phone is dropped for good
        assertEquals("", main.readProfileFile(context, "phone1", "1"));

        // The extra phone is written again because the previous saveContactCard cleared it.
        main.saveProfileField(context, "phone1", "222", "1");
        // Once a company name is stored, the extra phone is kept and follows the first one as FAX.
        preferences.edit().putString("companyname", "Acme Tools").commit();
        new CompanyCode().saveContactCard(context, 320, "1");
        assertEquals("BEGIN:VCARD\nVERSION:3.0\n\nFN:Bo\nTEL;TYPE=CELL:111\nTEL;TYPE=FAX:222\nEND:VCARD",
                card("Scantact1"));
    }

    @Test
    public void anEmptyProfileGetsNoCard() {
        // A company alone, with no name or phone, is not enough for a card.
        new MainActivity().saveProfileField(context, "company", "Acme", "2");
        new CompanyCode().saveContactCard(context, 320, "2");
        // In that case no file is written at all, rather than an empty card.
        assertFalse(context.getFileStreamPath("Scantact2").exists());
    }

    @Test
    public void profileOneFallsBackToTheUnsuffixedFile() {
        MainActivity main = new MainActivity();
        // An empty suffix writes the unsuffixed file name.
        main.saveProfileField(context, "name", "Legacy", "");
        // Profile 1 falls back to the unsuffixed file when its own file is missing, but profile 2
        // gets no such fallback and reads as empty.
        assertEquals("Legacy", main.readProfileFile(context, "name", "1"));
        assertEquals("", main.readProfileFile(context, "name", "2"));
        // Once profile 1 has its own file, that file is read instead of the unsuffixed one.
        main.saveProfileField(context, "name", "New", "1");
        assertEquals("New", main.readProfileFile(context, "name", "1"));
    }
}
