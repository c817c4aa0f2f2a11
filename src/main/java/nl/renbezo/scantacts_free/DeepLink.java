/*
 * Handles an incoming link that carries a company code. onCreate takes the code from the last path
 * segment and POSTs it to the server, and a matching JSON reply is stored field by field in the
 * default shared preferences. The company logo is then fetched and saved. Only after the logo
 * arrives are the vCard QR images for both profiles rebuilt with the stored colors and
 * MainActivity opened, so a failure at the info or logo step stops the chain with a toast. The
 * request queue, preferences and screen width are set up in onCreate and shared by every later
 * callback.
 */
package nl.renbezo.scantacts_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.WriterException;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeepLink extends AppCompatActivity {
    /**
     * Created in onCreate. Both downloads go through it, and using it before then throws
     * UninitializedPropertyAccessException.
     */
    private RequestQueue requestQueue;
    /**
     * Display width in pixels, read once in onCreate and passed as the QR image size for both
     * profiles.
     */
    private int screenWidth;
    /**
     * Default preferences. They hold the server base address and, after a match, the company code,
     * name, colors and logo name.
     */
    private SharedPreferences sharedPreferences;

    private final void fetchCompanyInfo(String code) {
        // The stored server value, or the string resource when none is stored, gets index.php
        // appended with no separator added, so a base ending in a slash yields base/index.php.
        CodeRequest request = new CodeRequest(code, sharedPreferences.getString("server", getString(R.string.server)) + "index.php",
                response -> onCompanyInfoResponse(response), error -> onCompanyInfoError(error));
        RequestQueue queue = this.requestQueue;
        if (queue != null) {
            queue.add(request);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("queue");
            throw null;
        }
    }

    /**
     * A JSON body with a "code" key counts as a match. From then on "name", "color1" to "color7"
     * and "logo" are all required, and getString throws JSONException for any missing one.
     * Non-JSON bodies also throw JSONException while parsing. Either counts as a failed download,
     * before anything is saved. A body without "code" only shows the toast below.
     */
    private final void onCompanyInfoResponse(String it) {
        try {
            JSONObject jsonobject = new JSONObject(it);
            if (jsonobject.has("code")) {
                String code = jsonobject.getString("code");
                String companyname = jsonobject.getString("name");
                String color1 = jsonobject.getString("color1");
                String color2 = jsonobject.getString("color2");
                String color3 = jsonobject.getString("color3");
                String color4 = jsonobject.getString("color4");
                String color5 = jsonobject.getString("color5");
                String color6 = jsonobject.getString("color6");
                String color7 = jsonobject.getString("color7");
                String logo = jsonobject.getString("logo");
                // Re-reads the default preferences through the application context. Each field is
                // written with its own edit and apply, so the writes are queued one by one rather
                // than as a single batch.
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sharedPreferences.edit().putString("code", code).apply();
                sharedPreferences.edit().putString("companyname", companyname).apply();
                sharedPreferences.edit().putString("color1", color1).apply();
                sharedPreferences.edit().putString("color2", color2).apply();
                sharedPreferences.edit().putString("color3", color3).apply();
                sharedPreferences.edit().putString("color4", color4).apply();
                sharedPreferences.edit().putString("color5", color5).apply();
                sharedPreferences.edit().putString("color6", color6).apply();
                sharedPreferences.edit().putString("color7", color7).apply();
                sharedPreferences.edit().putString("logo", logo).apply();
                // A plain MainActivity instance is created here only to call its helper methods
                // with the application context.
                MainActivity activity = new MainActivity();
                activity.saveProfileField(getApplicationContext(), "company", companyname, "1");
                // Profile 1 always gets the company name. Profile 2 gets it only when
                // companySecondProfile is stored as 0; a missing key counts as 1.
                if (sharedPreferences.getInt("companySecondProfile", 1) == 0) {
                    activity.saveProfileField(getApplicationContext(), "company", companyname, "2");
                }
                // The logo name from the reply drives the next download, and nothing further
                // happens until that request returns.
                loadLogo(logo);
                return;
            }
            Toast.makeText(this, "The code you entered is not correct.", Toast.LENGTH_LONG).show();
        } catch (JSONException error) {
            // Parse failures and missing keys are wrapped as a Volley ParseError, so they show the
            // same download-failed toast as network errors.
            onCompanyInfoError(new ParseError(error));
        } catch (Throwable error) {
            // Any other throwable is rethrown unchanged, whether checked or not.
            throw rethrow(error);
        }
    }

    private final void onCompanyInfoError(VolleyError error) {
        // Shared failure path for the info request. When it runs for a network or parse error,
        // nothing has been stored yet.
        Toast.makeText(this, "Company info did not download correctly. Please try again.", Toast.LENGTH_LONG).show();
    }

    private final void loadLogo(String name) {
        StringBuilder sb = new StringBuilder();
        // The logo URL is the server base plus logos/, the logo name and .png; for example, a logo
        // named abc becomes logos/abc.png under the base.
        sb.append(sharedPreferences.getString("server", getString(R.string.server))).append("logos/");
        sb.append(name);
        sb.append(".png");
        // A maximum width and height of 0 tell Volley to decode the image at full size, without
        // scaling.
        ImageRequest request = new ImageRequest(sb.toString(), bitmap -> onLogoResponse(bitmap), 0, 0,
                ImageView.ScaleType.CENTER, null, error -> onLogoError(error));
        RequestQueue queue = this.requestQueue;
        if (queue != null) {
            queue.add(request);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("queue");
            throw null;
        }
    }

    private final void onLogoResponse(Bitmap bm) {
        // Saves the logo bitmap as companylogo, then rebuilds the vCard QR for profile 1 and
        // profile 2 so both pick up the new company name and colors.
        new MainActivity().saveBitmap(this, bm, "companylogo");
        saveContactAndQr(getApplicationContext(), this.screenWidth, "1");
        saveContactAndQr(getApplicationContext(), this.screenWidth, "2");
        // Opens the main screen and finishes this one, so pressing back in MainActivity does not
        // return to the link handler.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
        finish();
    }

    private final void onLogoError(VolleyError error) {
        // Reached when the logo download fails. The company fields are already saved by then, but
        // the QR images and the navigation are skipped.
        Toast.makeText(this, "Company logo did not download correctly. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds one profile's vCard text from its stored fields, writes the fields back, then
     * renders the text as a QR bitmap saved as Scantact plus the profile number, 1 or 2.
     */
    private final void saveContactAndQr(Context context, int screenWidth, String personalOrCompanyProfile) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Non-null only once a company code has matched; it gates the second and third phone
        // numbers below.
        String companyName = preferences.getString("companyname", null);
        MainActivity mainActivity = new MainActivity();
        String fullname = mainActivity.readProfileFile(context, "fullname", personalOrCompanyProfile);
        String name = mainActivity.readProfileFile(context, "name", personalOrCompanyProfile);
        String phone = mainActivity.readProfileFile(context, "phone", personalOrCompanyProfile);
        String phone1 = mainActivity.readProfileFile(context, "phone1", personalOrCompanyProfile);
        String phone2 = mainActivity.readProfileFile(context, "phone2", personalOrCompanyProfile);
        String email = mainActivity.readProfileFile(context, "email", personalOrCompanyProfile);
        String company = mainActivity.readProfileFile(context, "company", personalOrCompanyProfile);
        String jobtitle = mainActivity.readProfileFile(context, "jobtitle", personalOrCompanyProfile);
        String website = mainActivity.readProfileFile(context, "website", personalOrCompanyProfile);
        // A profile with none of these six fields filled is left untouched and gets no QR. A
        // profile with only company, phone1 or phone2 filled still returns here.
        if (fullname.length() == 0 && name.length() == 0 && phone.length() == 0 && email.length() == 0
                && jobtitle.length() == 0 && website.length() == 0) {
            return;
        }
        // Phone type codes are 0 WORK, 1 HOME, 2 CELL and 3 FAX. Any other stored value leaves
        // that number out of the vCard, and a missing key defaults to WORK.
        int phonePreference = preferences.getInt("phonePreference", 0);
        int phonePreference1 = preferences.getInt("phonePreference1", 0);
        int phonePreference2 = preferences.getInt("phonePreference2", 0);
        // The fullname text is placed as is after the version line, with no property name added.
        // Example: with fullname empty, name Ann, and phone 123 with preference 2, the lines are
        // BEGIN:VCARD, VERSION:3.0, an empty line, FN:Ann, TEL;TYPE=CELL:123 and END:VCARD.
        String vcard = "BEGIN:VCARD\nVERSION:3.0\n" + fullname;
        if (name.length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(vcard);
            sb.append("\nFN:");
            sb.append(name);
            vcard = sb.toString();
        }
        // Each optional field is appended on its own line only when non-empty, in the fixed order
        // FN, ORG, TITLE, the TEL entries, EMAIL, URL.
        if (company.length() > 0) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(vcard);
            sb2.append("\nORG:");
            sb2.append(company);
            vcard = sb2.toString();
        }
        if (jobtitle.length() > 0) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(vcard);
            sb3.append("\nTITLE:");
            sb3.append(jobtitle);
            vcard = sb3.toString();
        }
        if (phone.length() > 0) {
            if (phonePreference == 0) {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(vcard);
                sb4.append("\nTEL;TYPE=WORK:");
                sb4.append(phone);
                vcard = sb4.toString();
            } else if (phonePreference == 1) {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(vcard);
                sb5.append("\nTEL;TYPE=HOME:");
                sb5.append(phone);
                vcard = sb5.toString();
            } else if (phonePreference == 2) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append(vcard);
                sb6.append("\nTEL;TYPE=CELL:");
                sb6.append(phone);
                vcard = sb6.toString();
            } else if (phonePreference == 3) {
                StringBuilder sb7 = new StringBuilder();
                sb7.append(vcard);
                sb7.append("\nTEL;TYPE=FAX:");
                sb7.append(phone);
                vcard = sb7.toString();
            }
        }
        // The second and third numbers are added only when a company name is stored. Each uses its
        // own type preference with the same codes.
        if (phone1.length() > 0 && companyName != null) {
            if (phonePreference1 == 0) {
                StringBuilder sb8 = new StringBuilder();
                sb8.append(vcard);
                sb8.append("\nTEL;TYPE=WORK:");
                sb8.append(phone1);
                vcard = sb8.toString();
            } else if (phonePreference1 == 1) {
                StringBuilder sb9 = new StringBuilder();
                sb9.append(vcard);
                sb9.append("\nTEL;TYPE=HOME:");
                sb9.append(phone1);
                vcard = sb9.toString();
            } else if (phonePreference1 == 2) {
                StringBuilder sb10 = new StringBuilder();
                sb10.append(vcard);
                sb10.append("\nTEL;TYPE=CELL:");
                sb10.append(phone1);
                vcard = sb10.toString();
            } else if (phonePreference1 == 3) {
                StringBuilder sb11 = new StringBuilder();
                sb11.append(vcard);
                sb11.append("\nTEL;TYPE=FAX:");
                sb11.append(phone1);
                vcard = sb11.toString();
            }
        }
        if (phone2.length() > 0 && companyName != null) {
            if (phonePreference2 == 0) {
                StringBuilder sb12 = new StringBuilder();
                sb12.append(vcard);
                sb12.append("\nTEL;TYPE=WORK:");
                sb12.append(phone2);
                vcard = sb12.toString();
            } else if (phonePreference2 == 1) {
                StringBuilder sb13 = new StringBuilder();
                sb13.append(vcard);
                sb13.append("\nTEL;TYPE=HOME:");
                sb13.append(phone2);
                vcard = sb13.toString();
            } else if (phonePreference2 == 2) {
                StringBuilder sb14 = new StringBuilder();
                sb14.append(vcard);
                sb14.append("\nTEL;TYPE=CELL:");
                sb14.append(phone2);
                vcard = sb14.toString();
            } else if (phonePreference2 == 3) {
                StringBuilder sb15 = new StringBuilder();
                sb15.append(vcard);
                sb15.append("\nTEL;TYPE=FAX:");
                sb15.append(phone2);
                vcard = sb15.toString();
            }
        }
        if (email.length() > 0) {
            StringBuilder sb16 = new StringBuilder();
            sb16.append(vcard);
            sb16.append("\nEMAIL:");
            sb16.append(email);
            vcard = sb16.toString();
        }
        if (website.length() > 0) {
            StringBuilder sb17 = new StringBuilder();
            sb17.append(vcard);
            sb17.append("\nURL:");
            sb17.append(website);
            vcard = sb17.toString();
        }
        // Closes the card; this full text is what the QR encodes.
        String contactstring = vcard + "\nEND:VCARD";
        // All fields are written back unchanged, except that phone1 and phone2 are cleared when no
        // company name is stored.
        mainActivity.saveProfileField(context, "fullname", fullname, personalOrCompanyProfile);
        mainActivity.saveProfileField(context, "name", name, personalOrCompanyProfile);
        mainActivity.saveProfileField(context, "phone", phone, personalOrCompanyProfile);
        if (companyName != null) {
            mainActivity.saveProfileField(context, "phone1", phone1, personalOrCompanyProfile);
            mainActivity.saveProfileField(context, "phone2", phone2, personalOrCompanyProfile);
        } else {
            mainActivity.saveProfileField(context, "phone1", "", personalOrCompanyProfile);
            mainActivity.saveProfileField(context, "phone2", "", personalOrCompanyProfile);
        }
        mainActivity.saveProfileField(context, "email", email, personalOrCompanyProfile);
        mainActivity.saveProfileField(context, "company", company, personalOrCompanyProfile);
        mainActivity.saveProfileField(context, "jobtitle", jobtitle, personalOrCompanyProfile);
        mainActivity.saveProfileField(context, "website", website, personalOrCompanyProfile);
        try {
            // Dark modules use color4 and light modules use color3 from the company reply. When
            // those are missing, the colorMiddle and colorWhite resources are used, written as #
            // plus the resource color's ARGB hex.
            int qrDarkColor = Color.parseColor(preferences.getString("color4",
                    "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorMiddle))));
            int qrLightColor = Color.parseColor(preferences.getString("color3",
                    "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorWhite))));
            // The QR bitmap is sized from the screen width passed in.
            Bitmap finalBM = mainActivity.generateQrCode(contactstring, screenWidth, qrDarkColor, qrLightColor);
            // A null bitmap throws NullPointerException here, which is caught below, so no QR file
            // is written. Encoding failures are likewise only logged.
            Intrinsics.checkNotNull(finalBM);
            mainActivity.saveBitmap(context, finalBM, "Scantact" + personalOrCompanyProfile);
        } catch (WriterException writerException) {
            writerException.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue and the preferences must exist before fetchCompanyInfo runs, because it uses
        // both.
        RequestQueue newRequestQueue = Volley.newRequestQueue(this);
        Intrinsics.checkNotNullExpressionValue(newRequestQueue, "newRequestQueue(this)");
        this.requestQueue = newRequestQueue;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intrinsics.checkNotNullExpressionValue(preferences, "getDefaultSharedPreferences(this)");
        this.sharedPreferences = preferences;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenWidth = displaymetrics.widthPixels;
        Uri data = getIntent().getData();
        // The link is split on slashes and the last piece is taken as the code; for a link ending
        // in /host/abc, the code is abc. A trailing slash yields an empty code, and a missing link
        // becomes the text null through String.valueOf.
        List<String> pathSegments = StringsKt.split(String.valueOf(data), new String[]{"/"}, false, 0);
        int count = pathSegments.size() - 1;
        fetchCompanyInfo(pathSegments.get(count));
        // Shows the extracted code in a toast while the request is in flight.
        Toast.makeText(this, pathSegments.get(count), Toast.LENGTH_LONG).show();
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
