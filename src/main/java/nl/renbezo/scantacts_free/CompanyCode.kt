/*
 * Lets the user enter a company code, verifies it with a server, and on success stores the
 * company's name, seven colors, logo name and slogan in the default shared preferences. The flow
 * runs in order: verifyCompanyCode checks connectivity, then sendVerifyRequest posts a
 * VerifyRequest through the shared Volley queue. Its listener validates the colors and writes the
 * preferences, then loadLogo downloads and saves the logo. After that, saveContactCard rebuilds
 * the vCard QR bitmaps for profiles "1" and "2", and onResume re-applies colors, logo and button
 * text. The remove button undoes the stored company state and rebuilds both cards, and
 * screenWidth, set in onResume, sizes every QR code.
 */
package nl.renbezo.scantacts_free

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.zxing.WriterException
import nl.renbezo.scantacts_free.binding.CompanyCodeBinding
import org.json.JSONException
import org.json.JSONObject

class CompanyCode : AppCompatActivity() {

    /**
     * Created fresh in each sendVerifyRequest call. loadLogo and both response listeners dismiss
     * it, so they must only run after sendVerifyRequest has assigned it, or the lateinit access
     * throws.
     */
    private lateinit var progressDialog: VerifyDialogFragment
    /**
     * Always the default shared preferences. It is assigned in onCreate and fetched again in
     * several methods before use.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var binding: CompanyCodeBinding

    /**
     * Created once in onCreate; the verify request and the logo request both go through this
     * queue.
     */
    private lateinit var requestQueue: RequestQueue

    /**
     * Display width in pixels, set at the end of onResume. It stays 0 until the first onResume,
     * and saveContactCard uses it as the QR code size.
     */
    private var screenWidth = 0

    /**
     * The URL is the "server" preference (or R.string.server) with "logos/<logo>.png" appended
     * directly. No separator is added, so the server value must end with a slash; for logo "abc"
     * the path ends in "logos/abc.png".
     */
    private fun loadLogo(logo: String) {
        val url = "${sharedPreferences.getString("server", getString(R.string.server))}logos/$logo.png"
        // A maximum width and height of 0 ask Volley not to downscale the image, so the bitmap
        // arrives at its full size.
        val imageRequest = ImageRequest(
            url, { response ->
                binding.companyLogo.setImageBitmap(response)

                // This MainActivity object is only constructed to reach its saveBitmap helper; it
                // is never started as an activity.
                val main = MainActivity()
                main.saveBitmap(this, response, "companylogo")

                // Runs after the new company name is already stored, so both cards now keep the
                // phone1 and phone2 numbers.
                saveContactCard(applicationContext, screenWidth, "1")
                saveContactCard(applicationContext, screenWidth, "2")

                progressDialog.dismiss()
                // Calling onResume directly re-reads the colors and the saved logo right away,
                // including the super call, without going through the lifecycle.
                onResume()
            }, 0, 0, ImageView.ScaleType.CENTER, null,
            Response.ErrorListener {
                // The preferences written by the verify listener stay in place. Only the logo file
                // and the two contact cards are left as they were.
                Toast.makeText(
                    this,
                    "Company logo did not download correctly. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
                progressDialog.dismiss()
            })
        requestQueue.add(imageRequest)
    }

    /**
     * Reads the typed code, prepares a dialog the user cannot cancel, queues the POST and then
     * shows the dialog. Each outcome ends by dismissing it: inactive code, bad colors, unknown
     * code or error here, and logo success or failure in loadLogo.
     */
    private fun sendVerifyRequest() {
        val code = binding.companyCodeInput.text.toString()
        progressDialog = VerifyDialogFragment()
        progressDialog.isCancelable = false

        val responseListener: Response.Listener<String> =
            Response.Listener { response ->
                val responseObject = JSONObject(response)
                // "active" must be present and numeric, or getInt throws and the request below
                // fails as a download would. Only 0 counts as inactive, and any other number
                // continues.
                val active = responseObject.getInt("active")

                // An inactive code produces both a toast and an alert dialog with the same text,
                // and it stores nothing.
                if (active == 0) {
                    Toast.makeText(
                        this, "This code is not active at this moment",
                        Toast.LENGTH_LONG
                    ).show()
                    progressDialog.dismiss()
                    AlertDialog.Builder(this)
                        .setMessage("This code is not active at this moment")
                        .setNeutralButton(R.string.ok) { _, _ -> }
                        .setTitle(R.string.companycode)
                        .create()
                        .show()
                    return@Listener
                }

                // Without a "code" key the code counts as wrong. With it, every key read below
                // must also exist, or getString throws JSONException and the wrapper below reports
                // a failed download.
                if (responseObject.has("code")) {
                    // This shadows the typed code, so the value stored is the one the server
                    // returns.
                    val code = responseObject.getString("code")
                    val name = responseObject.getString("name")
                    val color1 = responseObject.getString("color1")
                    val color2 = responseObject.getString("color2")
                    val color3 = responseObject.getString("color3")
                    val color4 = responseObject.getString("color4")
                    val color5 = responseObject.getString("color5")
                    val color6 = responseObject.getString("color6")
                    val color7 = responseObject.getString("color7")
                    val logo = responseObject.getString("logo")
                    val slogan = responseObject.getString("slogan")
                    // Parse every color once so invalid values are rejected before anything is saved
                    try {
                        // Each parseColor throws IllegalArgumentException on a value such as
                        // "red1" or "#12345". This view only serves as a target for the parsed
                        // result.
                        binding.testColorView.setBackgroundColor(Color.parseColor(color1))
                        binding.testColorView.setBackgroundColor(Color.parseColor(color2))
                        binding.testColorView.setBackgroundColor(Color.parseColor(color3))
                        binding.testColorView.setBackgroundColor(Color.parseColor(color4))
                        binding.testColorView.setBackgroundColor(Color.parseColor(color5))
                        binding.testColorView.setBackgroundColor(Color.parseColor(color6))
                        binding.testColorView.setBackgroundColor(Color.parseColor(color7))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Toast.makeText(
                            this,
                            "Something went wrong. Please contact your ScanTacts representative.",
                            Toast.LENGTH_LONG
                        ).show()
                        progressDialog.dismiss()
                        return@Listener
                    }

                    // Writes the same eleven keys that clearSavedCompany later sets to null.
                    sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    sharedPreferences.edit().putString("code", code).apply()
                    sharedPreferences.edit().putString("companyname", name).apply()
                    sharedPreferences.edit().putString("color1", color1).apply()
                    sharedPreferences.edit().putString("color2", color2).apply()
                    sharedPreferences.edit().putString("color3", color3).apply()
                    sharedPreferences.edit().putString("color4", color4).apply()
                    sharedPreferences.edit().putString("color5", color5).apply()
                    sharedPreferences.edit().putString("color6", color6).apply()
                    sharedPreferences.edit().putString("color7", color7).apply()
                    sharedPreferences.edit().putString("logo", logo).apply()
                    sharedPreferences.edit().putString("slogan", slogan).apply()

                    val main = MainActivity()
                    // Profile "1" always gets the company name. Profile "2" gets it only when
                    // "companySecondProfile" is 0, and an unset value reads as 1, which skips it.
                    main.saveProfileField(applicationContext, "company", name, "1")
                    val companySecondProfile =
                        sharedPreferences.getInt("companySecondProfile", 1)
                    if (companySecondProfile == 0) {
                        MainActivity().saveProfileField(applicationContext, "company", name, "2")
                    }

                    // The dialog stays open until the logo request succeeds or fails.
                    loadLogo(logo)
                } else {
                    progressDialog.dismiss()
                    Toast.makeText(this, "The code you entered is not correct.", Toast.LENGTH_LONG)
                        .show()
                }
            }

        val errorListener =
            Response.ErrorListener { error ->
                Toast.makeText(
                    this,
                    "Company info did not download correctly. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
                progressDialog.dismiss()
            }

        // Posts to the server preference with "index.php" appended, using the same slash rule as
        // loadLogo.
        val verifyRequest = VerifyRequest(
            code,
            sharedPreferences.getString("server", getString(R.string.server)) + "index.php",
            // An answer that is not JSON, or lacks a key read above, counts as a failed download.
            Response.Listener { response ->
                try {
                    responseListener.onResponse(response)
                } catch (e: JSONException) {
                    // Wrapping the JSONException in a ParseError sends it to the same toast and
                    // dismiss path as a network error.
                    errorListener.onErrorResponse(ParseError(e))
                }
            },
            errorListener
        )
        requestQueue.add(verifyRequest)

        // Only one dialog tagged "verify" is shown. A visible one gets onResume() instead of a
        // second show.
        val prev = supportFragmentManager.findFragmentByTag("verify")
        if (prev?.isVisible == true) {
            supportFragmentManager.findFragmentByTag("verify")!!.onResume()
        } else {
            // Volley posts its responses to the main thread, so no listener can dismiss the dialog
            // before this show call has run.
            progressDialog.show(supportFragmentManager, "verify")
        }
    }

    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no network at all, and that case gives false.
        val ni = cm.activeNetworkInfo
        return ni?.isConnected ?: false
    }

    /**
     * Without a connection only a toast appears: no request is made and no dialog is shown.
     */
    fun verifyCompanyCode() {
        if (isNetworkConnected()) {
            sendVerifyRequest()
        } else {
            Toast.makeText(
                applicationContext,
                R.string.activeinternetconnection,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Setting a string to null removes the key, so later getString calls fall back to their
     * defaults. The cards are rebuilt after companyname is gone, which blanks phone1 and phone2 in
     * both profiles.
     */
    private fun clearSavedCompany() {
        sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        sharedPreferences.edit().putString("code", null).apply()
        sharedPreferences.edit().putString("companyname", null).apply()
        sharedPreferences.edit().putString("color1", null).apply()
        sharedPreferences.edit().putString("color2", null).apply()
        sharedPreferences.edit().putString("color3", null).apply()
        sharedPreferences.edit().putString("color4", null).apply()
        sharedPreferences.edit().putString("color5", null).apply()
        sharedPreferences.edit().putString("color6", null).apply()
        sharedPreferences.edit().putString("color7", null).apply()
        sharedPreferences.edit().putString("logo", null).apply()
        sharedPreferences.edit().putString("slogan", null).apply()
        // deleteFile returns false for a file that does not exist; the result is ignored.
        deleteFile("company1")
        deleteFile("company2")
        deleteFile("companylogo")

        saveContactCard(applicationContext, screenWidth, "1")
        saveContactCard(applicationContext, screenWidth, "2")
    }

    override fun onBackPressed() {
        // The super call finishes this activity, and Settings is then started with a slide
        // animation.
        super.onBackPressed()
        startActivity(Intent(this, Settings::class.java))
        overridePendingTransition(R.anim.slideoutright, R.anim.slideinright)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CompanyCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        requestQueue = Volley.newRequestQueue(this)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        binding.toolbar.setTitle(R.string.companycode)
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite))

        binding.removeButton.setOnClickListener {
            clearSavedCompany()
            // Resource id 0 clears the logo view.
            binding.companyLogo.setImageResource(0)

            Toast.makeText(
                applicationContext,
                R.string.companyinforemoved,
                Toast.LENGTH_LONG
            ).show()

            // Re-applies the default colors and switches the button label back to the verify text.
            onResume()
        }

        binding.requestButton.setOnClickListener {
            val intent = Intent(this, Forms::class.java)
            // The "key" extra set to "company_code" is the only data handed to Forms.
            intent.putExtra("key", "company_code")
            startActivity(intent)
            overridePendingTransition(R.anim.slideinleft, R.anim.slideinleft)
        }

        binding.verifyButton.setOnClickListener {
            val code = binding.companyCodeInput.text.toString()
            // Blank input, including input that is only whitespace, does nothing.
            if (code.isBlank()) {
                return@setOnClickListener
            }
            if (sharedPreferences.getString("companyname", null) != null) {
                val profileChoice = ProfileChoiceFragment()
                val bundle = Bundle()
                // Only this branch passes screenWidth to the fragment, under the argument name
                // "width".
                bundle.putInt("width", screenWidth)
                profileChoice.arguments = bundle
                // The tag "bier" keeps at most one ProfileChoiceFragment visible. A visible one
                // gets onResume() instead.
                val prev: Fragment? = supportFragmentManager.findFragmentByTag("bier")
                if (prev?.isVisible == true) {
                    supportFragmentManager.findFragmentByTag("bier")!!.onResume()
                } else {
                    profileChoice.show(supportFragmentManager, "bier")
                }
            } else {
                val newFragment = ProfileChoiceFragment()
                val prev: Fragment? = supportFragmentManager.findFragmentByTag("bier")
                if (prev?.isVisible == true) {
                    supportFragmentManager.findFragmentByTag("bier")!!.onResume()
                } else {
                    newFragment.show(supportFragmentManager, "bier")
                }

                // Only this branch hides the keyboard.
                val view = this.currentFocus
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus must be non-null here; with no focused view the !! throws
                // NullPointerException.
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }
        }
    }

    /**
     * The logo loads from the "companylogo" file, and each color comes from the preferences with a
     * resource color as the default. The method also updates the button label and the screen
     * width.
     */
    override fun onResume() {
        super.onResume()
        val main = MainActivity()
        val logo = main.loadBitmap(applicationContext, "companylogo")
        if (logo != null) {
            binding.companyLogo.setImageBitmap(logo)
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // The default is "#" plus the ARGB int in hex. Opaque white 0xFFFFFFFF becomes
        // "#ffffffff", an #AARRGGBB string that parseColor accepts.
        binding.toolbar.setBackgroundColor(
            Color.parseColor(
                sharedPreferences.getString(
                    "color1",
                    "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorDark))
                )
            )
        )
        binding.tabLayout.setBackgroundColor(
            Color.parseColor(
                sharedPreferences.getString(
                    "color2",
                    "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorMiddle))
                )
            )
        )
        binding.contentLayout.setBackgroundColor(
            Color.parseColor(
                sharedPreferences.getString(
                    "color3",
                    "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorWhite))
                )
            )
        )
        // A custom status bar color needs API 21. The translucent flag is cleared so the color is
        // actually drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(
                sharedPreferences.getString(
                    "color1",
                    "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorDark))
                )
            )
        }

        // With a stored company, the button sets up the second profile instead of verifying a
        // code.
        val companyName = sharedPreferences.getString("companyname", null)
        if (companyName != null) {
            binding.verifyButton.text = getString(R.string.setcompanysecondprofile)
        } else {
            binding.verifyButton.text = getString(R.string.verify)
        }

        val displayMetrics = DisplayMetrics()
        // screenWidth is in physical pixels, so the QR bitmap matches the display width.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
    }

    /**
     * Reads nine profile fields for the given profile number and builds vCard 3.0 text from them.
     * It saves the fields back, then renders the text as a QR bitmap saved as
     * "Scantact<profilenumber>". It is public and takes a Context, so it only uses this activity's
     * state through its arguments.
     */
    fun saveContactCard(context: Context, screenWidth: Int, profilenumber: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val company =
            prefs.getString("companyname", null)
        val fullName = MainActivity().readProfileFile(context, "fullname", profilenumber)
        val name = MainActivity().readProfileFile(context, "name", profilenumber)
        val phone = MainActivity().readProfileFile(context, "phone", profilenumber)
        val phone1 = MainActivity().readProfileFile(context, "phone1", profilenumber)
        val phone2 = MainActivity().readProfileFile(context, "phone2", profilenumber)
        val email = MainActivity().readProfileFile(context, "email", profilenumber)
        val company2 = MainActivity().readProfileFile(context, "company", profilenumber)
        val jobTitle = MainActivity().readProfileFile(context, "jobtitle", profilenumber)
        val website = MainActivity().readProfileFile(context, "website", profilenumber)

        // phone1, phone2 and company are not part of this check. A profile with only those filled
        // produces no card, and its fields are not rewritten.
        if (fullName.isEmpty() && name.isEmpty() && phone.isEmpty() && email.isEmpty() && jobTitle.isEmpty() && website.isEmpty()) return

        val phonePreference = prefs.getInt("phonePreference", 0)
        val phonePreference1 = prefs.getInt("phonePreference1", 0)
        val phonePreference2 = prefs.getInt("phonePreference2", 0)

        // fullName goes in with no property prefix. For name "Ann", company "Co", phone "123" with
        // preference 2 and nothing else set, the result is BEGIN:VCARD, VERSION:3.0, the fullName
        // text, FN:Ann, ORG:Co, TEL;TYPE=CELL:123 and END:VCARD, each on its own line.
        var qrCodeContent = "BEGIN:VCARD\nVERSION:3.0\n$fullName"
        if (name.isNotEmpty()) qrCodeContent += "\nFN:$name"
        if (company2.isNotEmpty()) qrCodeContent += "\nORG:$company2"
        if (jobTitle.isNotEmpty()) qrCodeContent += "\nTITLE:$jobTitle"
        // A preference outside 0 to 3 adds no TEL line for that number.
        if (phone.isNotEmpty()) when (phonePreference) {
            0 -> qrCodeContent += "\nTEL;TYPE=WORK:$phone"
            1 -> qrCodeContent += "\nTEL;TYPE=HOME:$phone"
            2 -> qrCodeContent += "\nTEL;TYPE=CELL:$phone"
            3 -> qrCodeContent += "\nTEL;TYPE=FAX:$phone"
        }
        // The extra numbers are only included while a company name is stored.
        if (phone1.isNotEmpty() && company != null) when (phonePreference1) {
            0 -> qrCodeContent += "\nTEL;TYPE=WORK:$phone1"
            1 -> qrCodeContent += "\nTEL;TYPE=HOME:$phone1"
            2 -> qrCodeContent += "\nTEL;TYPE=CELL:$phone1"
            3 -> qrCodeContent += "\nTEL;TYPE=FAX:$phone1"
        }
        if (phone2.isNotEmpty() && company != null) when (phonePreference2) {
            0 -> qrCodeContent += "\nTEL;TYPE=WORK:$phone2"
            1 -> qrCodeContent += "\nTEL;TYPE=HOME:$phone2"
            2 -> qrCodeContent += "\nTEL;TYPE=CELL:$phone2"
            3 -> qrCodeContent += "\nTEL;TYPE=FAX:$phone2"
        }
        if (email.isNotEmpty()) qrCodeContent += "\nEMAIL:$email"
        if (website.isNotEmpty()) qrCodeContent += "\nURL:$website"
        qrCodeContent += "\nEND:VCARD"

        val main = MainActivity()
        main.saveProfileField(context, "fullname", fullName, profilenumber)
        main.saveProfileField(context, "name", name, profilenumber)
        main.saveProfileField(context, "phone", phone, profilenumber)
        // Without a company, phone1 and phone2 are overwritten with empty strings, so removing the
        // company erases those numbers from the profile.
        if (company != null) {
            main.saveProfileField(context, "phone1", phone1, profilenumber)
            main.saveProfileField(context, "phone2", phone2, profilenumber)
        } else {
            main.saveProfileField(context, "phone1", "", profilenumber)
            main.saveProfileField(context, "phone2", "", profilenumber)
        }
        main.saveProfileField(context, "email", email, profilenumber)
        main.saveProfileField(context, "company", company2, profilenumber)
        main.saveProfileField(context, "jobtitle", jobTitle, profilenumber)
        main.saveProfileField(context, "website", website, profilenumber)

        try {
            // These parseColor calls throw IllegalArgumentException for a bad stored color, and
            // only WriterException and NullPointerException are caught below. Values saved through
            // sendVerifyRequest have already passed parsing.
            val color4 = prefs.getString(
                "color4",
                "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorMiddle))
            )
            val intColor4 = Color.parseColor(color4)
            val color3 = prefs.getString(
                "color3",
                "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorWhite))
            )
            val intColor3 = Color.parseColor(color3)
            // color4, then color3, and screenWidth as the size are passed to generateQrCode.
            val bmQrCode = MainActivity().generateQrCode(qrCodeContent, screenWidth, intColor4, intColor3)

            // A null bitmap makes the !! throw; the catch below then logs it and nothing is saved.
            main.saveBitmap(context, bmQrCode!!, "Scantact$profilenumber")
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {e.printStackTrace()}
    }

    /**
     * A POST StringRequest whose form body comes from getParams.
     */
    private class VerifyRequest(
        private val code: String,
        url: String,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ): StringRequest(Request.Method.POST, url, listener, errorListener) {

        override fun getParams(): MutableMap<String, String> {
            // LinkedHashMap keeps insertion order, so the body lists code, platform and uid in
            // that order. "uid" is always sent as "0".
            val params = LinkedHashMap<String, String>()
            params["code"] = code
            params["platform"] = "android"
            params["uid"] = "0"
            return params
        }
    }
}
