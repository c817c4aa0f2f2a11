/*
 * Tests the scan flow in both directions. MainActivity starts ScanBarcodeActivity for a result,
 * and the Barcode that comes back becomes a contacts insert intent. The tests build barcodes by
 * hand and wrap them as the barcode extra of a result intent, the way the scanner returns them, so
 * no camera is needed. The scanner's camera handling is tested on its own: with permission granted
 * the preview gets its surface callback, and with permission refused a dialog closes the activity.
 */
package nl.renbezo.scantacts_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Intents.Insert;
import android.view.SurfaceView;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: a scanned contact's QR reaches the contacts insert screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Barcode is Parcelable, so it can ride as an extra of the result intent.
     */
    private static Intent scanResult(Barcode barcode) {
        return new Intent().putExtra("barcode", barcode);
    }

    @Test
    public void aScannedContactOpensTheInsertScreenFilledFromIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan button starts the scanner for a result, and Robolectric records the request
        // instead of running it.
        main.findViewById(R.id.scanButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanBarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        Barcode barcode = new Barcode();
        // Three phones of different types check that each one lands in its own phone slot of the
        // insert intent.
        barcode.contactInfo = new Barcode.ContactInfo(
                new Barcode.PersonName("Ann Smith", null, null, "Ann", null, "Smith", null),
                "Acme Tools", "Engineer",
                new Barcode.Phone[] {new Barcode.Phone(Barcode.Phone.MOBILE, "0612345678"),
                        new Barcode.Phone(Barcode.Phone.HOME, "0201234567"),
                        new Barcode.Phone(Barcode.Phone.FAX, "0207654321")},
                new Barcode.Email[] {new Barcode.Email(Barcode.Email.WORK, "ann@acme.example", null, null)},
                new String[] {"https://acme.example"}, null);
        // ScanBarcodeActivity answers with result code 0 and the barcode as its "barcode" extra
        shadowOf(main).receiveResult(scan.intent, 0, scanResult(barcode));

        // The scan result becomes an insert intent that is started straight away.
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Insert.ACTION, insert.getAction());
        assertEquals("Ann Smith", insert.getStringExtra(Insert.NAME));
        assertEquals("0612345678", insert.getStringExtra(Insert.PHONE));
        // Barcode phone types map to contacts types: MOBILE to TYPE_MOBILE, HOME to TYPE_HOME and,
        // in the third slot, FAX to TYPE_FAX_WORK.
        assertEquals(Phone.TYPE_MOBILE, insert.getIntExtra(Insert.PHONE_TYPE, -1));
        assertEquals(Phone.TYPE_HOME, insert.getIntExtra(Insert.SECONDARY_PHONE_TYPE, -1));
        assertEquals("0207654321", insert.getStringExtra(Insert.TERTIARY_PHONE));
        assertEquals(Phone.TYPE_FAX_WORK, insert.getIntExtra(Insert.TERTIARY_PHONE_TYPE, -1));
        assertEquals("ann@acme.example", insert.getStringExtra(Insert.EMAIL));
        assertEquals("Acme Tools", insert.getStringExtra(Insert.COMPANY));
        assertEquals("Engineer", insert.getStringExtra(Insert.JOB_TITLE));
        // Insert has no extra for a website, so the URL is sent as a data row under Insert.DATA,
        // the first row here.
        ArrayList<ContentValues> rows = insert.getParcelableArrayListExtra(Insert.DATA);
        assertEquals("https://acme.example", rows.get(0).getAsString(Website.URL));
        // Every insert carries this fixed note.
        assertEquals("Added with ScanTacts", insert.getStringExtra(Insert.NOTES));
    }

    @Test
    public void unknownAndWorkPhoneTypesBecomeWorkAndMissingPartsStayEmpty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Barcode barcode = new Barcode();
        // An empty ContactInfo leaves the name, the emails and the other fields null.
        barcode.contactInfo = new Barcode.ContactInfo();
        barcode.contactInfo.phones = new Barcode.Phone[] {new Barcode.Phone(Barcode.Phone.UNKNOWN, "1"),
                new Barcode.Phone(Barcode.Phone.WORK, "2")};
        // saveContactFromBarcode can be called directly with a result intent, skipping the round
        // trip through the scanner.
        main.saveContactFromBarcode(scanResult(barcode), main);

        Intent insert = shadowOf(main).getNextStartedActivity();
        // Both UNKNOWN and WORK become TYPE_WORK.
        assertEquals(Phone.TYPE_WORK, insert.getIntExtra(Insert.PHONE_TYPE, -1));
        assertEquals(Phone.TYPE_WORK, insert.getIntExtra(Insert.SECONDARY_PHONE_TYPE, -1));
        // With only two phones, the tertiary phone extra is left out rather than sent empty.
        assertFalse(insert.hasExtra(Insert.TERTIARY_PHONE));
        // A missing name or email is sent as an empty string rather than left out.
        assertEquals("", insert.getStringExtra(Insert.NAME));
        assertEquals("", insert.getStringExtra(Insert.EMAIL));

        // A Barcode with no contactInfo at all still opens the insert screen, with no phone extra
        // and an empty company.
        main.saveContactFromBarcode(scanResult(new Barcode()), main);
        insert = shadowOf(main).getNextStartedActivity();
        assertFalse(insert.hasExtra(Insert.PHONE));
        assertEquals("", insert.getStringExtra(Insert.COMPANY));
    }

    @Test
    public void withTheCameraThePreviewStartsTheScanner() {
        // Granting the camera before the activity starts means no permission request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();

        assertNull(shadowOf(scanner).getLastRequestedPermission());
        SurfaceView preview = scanner.findViewById(R.id.surfaceView);
        // The single callback on the preview's surface holder is what starts the scanner once the
        // surface exists.
        assertEquals(1, shadowOf(preview).getFakeSurfaceHolder().getCallbacks().size());
    }

    @Test
    public void refusingTheCameraShowsTheDialogAndCloses() {
        // Without the permission, starting the scanner asks for CAMERA.
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);

        // The refusal is delivered directly, as the system would deliver it after the user
        // declines.
        scanner.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("If you do not allow us to use the camera"));
        // The neutral button closes the scanner, and idling the looper lets the click's work
        // complete before the check.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
    }
}
