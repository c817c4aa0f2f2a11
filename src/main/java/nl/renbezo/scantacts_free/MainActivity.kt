/*
 * Runs the main screen: a tabbed ViewPager with one or two pages, toolbar and tab colors read from
 * preferences, a start counter that shows a rating dialog once, and a server check that can
 * refresh the slogan or clear company data. Default shared preferences are the shared state:
 * setupViewPager, onResume and handleUpdateResponse read them, and resetCompanyData clears them.
 * After a reset, handleUpdateResponse calls onResume so the pager and colors are rebuilt from the
 * cleared values. The class also has public helpers that turn a scanned contact barcode into a
 * contacts insert intent, draw QR bitmaps, and read or write profile text and images in private
 * app files.
 */
package nl.renbezo.scantacts_free

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.vision.barcode.Barcode
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.EnumMap

import nl.renbezo.scantacts_free.binding.MainBinding

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Replaced on every setupViewPager call, so it always refers to the adapter attached to the
     * pager most recently.
     */
    private lateinit var adapter: FragmentTabAdapter
    /**
     * Tab titles from the last setupViewPager call; profileName2 is only assigned when the second
     * tab is built.
     */
    private var profileName1: String? = null
    private var profileName2: String? = null
    private lateinit var bindingMain: MainBinding
    /**
     * Assigned in onCreate, setupViewPager and resetCompanyData; each assignment returns the
     * default preferences store, so all reads see the same values.
     */
    private lateinit var sharedPreferences: SharedPreferences

    // region ##### PRIVATE CONVENIENCE METHODS #####

    // Privates and others
    private fun decodeSampledResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {
        // Decodes in two passes. The first pass, with inJustDecodeBounds, fills only outWidth and
        // outHeight. The second pass decodes pixels at the chosen sample size, so a large drawable
        // is not loaded in full.
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeResource(res,resId,options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res,resId,options)
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at least the requested size.
     * Example: a 2000x1500 image with a 500x500 request gives halves 1000 and 750; 1000/1>=500 and
     * 750/1>=500 doubles the value to 2, then 750/2=375 is below 500 and the loop stops. The
     * result is 2, which decodes to 1000x750.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // The loop checks the halves before it doubles, so after each doubling the full height
            // and width divided by inSampleSize stay at or above the request.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
                inSampleSize *= 2
        }
        return inSampleSize
    }

    // endregion

    // region ##### PRIVATE GENERIC METHODS #####

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network counts as offline; otherwise the result is the network's isConnected
        // state.
        return if (activeNetworkInfo == null)
            false
        else
            activeNetworkInfo.isConnected
    }

    /**
     * Called from every onResume, so changes made in Settings, such as turning on the second
     * profile, show up when the user returns.
     */
    private fun refreshPager() {
        // Make sure no keyboard is hanging around
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(bindingMain.viewpager.windowToken, 0)
        // Refresh the items in the viewpager. Set the tabs and corresponding fragments.
        setupViewPager(bindingMain.viewpager)
        // getItemPosition returns POSITION_NONE, so no page object from the previous adapter is
        // kept.
        adapter.notifyDataSetChanged()
        // callingActivity selects the tab to open, and onDestroy resets it to 0. ViewPager limits
        // a value beyond the last tab to the last tab.
        bindingMain.viewpager.currentItem = sharedPreferences.getInt("callingActivity", 0)
    }

    /**
     * Builds two tabs only when two_scantacts is on and a company code is stored. Otherwise there
     * is one tab titled Show. Example: two_scantacts true with no code gives only the HomeFragment
     * tab.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        adapter = FragmentTabAdapter(supportFragmentManager)
        // Also sets the shared preferences field, which refreshPager reads right after this call.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val isTwoScantacts = sharedPreferences.getBoolean("two_scantacts", false)
        val code = sharedPreferences.getString("code", null)
        profileName1 = if (isTwoScantacts && code != null) {
            sharedPreferences.getString("name_profile1", "Profile 1")
        } else {
            "Show"
        }
        adapter.addFragment(HomeFragment(), profileName1!!)
        if (isTwoScantacts && code != null) {
            profileName2 = sharedPreferences.getString("name_profile2", "Profile 2")
            adapter.addFragment(ProfileQrFragment(), profileName2!!)
        }
        viewPager.adapter = adapter
    }

    private fun logError(error: VolleyError) {
        // Errors only go to the debug log; the user sees nothing.
        Log.d("error", error.toString())
    }

    @Suppress("NAME_SHADOWING")
    private fun handleUpdateResponse(response: String) {
    // getString and getInt throw JSONException on a missing key, which checkForUpdate logs as a
    // failed request; the body must carry slogan and active.
    val response = JSONObject(response)
    val slogan = response.getString("slogan")
        // Views are touched only when the slogan changed; the second tab's slogan exists only in
        // two-tab mode.
        if (slogan != sharedPreferences.getString("slogan", "")) {
            // Storing the slogan first means later responses with the same slogan skip the view
            // updates.
            sharedPreferences.edit().putString("slogan", slogan).apply()
            val profile1Slogan = findViewById<TextView>(R.id.tvProfile1Slogan)
            val profile2Slogan = findViewById<TextView>(R.id.tvProfile2Slogan)
            profile1Slogan.text = HtmlCompat.fromHtml(slogan, HtmlCompat.FROM_HTML_MODE_LEGACY)
            profile2Slogan?.text = HtmlCompat.fromHtml(slogan, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        // message is read only in this branch. An inactive response without it throws
        // JSONException after the data reset has already run, and the request then ends as a
        // logged ParseError with no dialog.
        if (response.getInt("active") == 0) {
            // Code is not active. Reset the company data and show a message.
            resetCompanyData()
            // Re-runs the resume path so the pager and colors reflect the cleared preferences.
            // With the code removed, only the single first tab remains.
            onResume()
            val builder = AlertDialog.Builder(this)
            // An empty message selects the bundled stopped-cooperation text instead of the
            // server's text.
            if (response.getString("message") == "") {
                builder.setMessage(R.string.stoppedcooperation)
            } else {
                builder.setMessage(response.getString("message"))
            }

            // The neutral button only dismisses. The positive button opens the contact web page
            // through ACTION_VIEW.
            builder
                    .setNeutralButton(R.string.ok) { dialog, id ->
                        // Do nothing.
                    }
                    .setTitle(R.string.companycode)
                    .setPositiveButton(R.string.contactsus) { dialogInterface, i ->
                        // Open contact page online.
                        startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.company.example/contact/")))
                    }
            builder.create().show()
        }
    }

    private fun checkForUpdate(code: String) {

        // Each check creates a fresh RequestQueue; onCreate starts at most one check.
        val queue = Volley.newRequestQueue(this)

        // The base comes from the server preference, or else the bundled server string. index.php
        // is appended directly, so the base must end with a slash; a base ending in /api/ gives
        // /api/index.php.
        val url = sharedPreferences.getString("server", getString(R.string.server)) + "index.php"

        // Request a string response from the provided URL.
        val stringRequest = UpdateRequest(code, url,
                Response.Listener<String> { response ->
                    try {
                        // Volley delivers responses on the main thread, so handleUpdateResponse
                        // can change views directly.
                        handleUpdateResponse(response)
                    } catch (e: JSONException) {
                        // Wrapping the exception in ParseError sends malformed or incomplete JSON
                        // through the same logging as network errors.
                        logError(ParseError(e))
                    }
                },
                Response.ErrorListener { error -> logError(error) })
        queue.add(stringRequest)
    }

    private fun checkForUpdateIfConnected(code: String) {
        // When offline, the check is skipped and is not tried again later in this activity.
        if (isNetworkAvailable()) {
            checkForUpdate(code)
        }
    }

    /**
     * Uses the same two-pass sampled decode as decodeSampledResource, but reads a private app
     * file. If the file cannot be opened, the bounds stay 0, the sample size stays 1, and the
     * second pass fails too, so the result is null. A file that is not an image also gives null.
     */
    private fun loadScaledBitmapFromFile(context: Context, picName: String, reqWidth: Int, reqHeight: Int):Bitmap? {
        var bitmap: Bitmap? = null
        // First scale the bitmap
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        try {
            val fis = context.openFileInput(picName)
            BitmapFactory.decodeStream(fis, null, options)
            fis.close()
        } catch (e: IOException) {

        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        try {
            // The stream is opened again because the bounds pass has already read through the
            // first one.
            val fis = context.openFileInput(picName)
            bitmap = BitmapFactory.decodeStream(fis, null,options)
            fis.close()
        } catch (e: IOException) {

        }

        return bitmap
    }

    // endregion

    // region ##### OVERRIDDEN METHODS #####

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingMain = MainBinding.inflate(layoutInflater)
        val view = bindingMain.root
        setContentView(view)
        // Preferences must be loaded before the toolbar colors and setupViewPager below read them.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Setup the toolbar
        bindingMain.toolbar.setTitleTextColor(Color.WHITE)
        // color1 holds a #-prefixed hex color. The fallback is built from colorDark as #AARRGGBB,
        // so 0xFF336699 becomes #ff336699, which parseColor accepts.
        bindingMain.toolbar.setBackgroundColor(Color.parseColor(sharedPreferences.getString("color1", "#"+Integer.toHexString(ContextCompat.getColor(applicationContext, R.color.colorDark)))))
        setSupportActionBar(bindingMain.toolbar)
        // Create pager with fragments for scantacts pager
        setupViewPager(bindingMain.viewpager)
        bindingMain.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Hides any open keyboard whenever a different tab is selected.
            override fun onPageSelected(position: Int) {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(bindingMain.viewpager.windowToken, 0)
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        bindingMain.tabs.setTabTextColors(-0x303031, Color.WHITE)
        bindingMain.tabs.setBackgroundColor(Color.parseColor(sharedPreferences.getString("color2", "#"+Integer.toHexString(ContextCompat.getColor(applicationContext, R.color.colorMiddle)))))
        // setupWithViewPager creates the tabs from getPageTitle, so the tab labels are the profile
        // names or Show.
        bindingMain.tabs.setupWithViewPager(bindingMain.viewpager)

        // Rate the app after 10 starts if connected and not shown before
        val starts = sharedPreferences.getInt("starts", 0)+1
        sharedPreferences.edit().putInt("starts", starts).apply()
        if (starts>10) {
            if (isNetworkAvailable()) {
                if (!sharedPreferences.getBoolean("rateShown", false)) {
                    val fm = this.supportFragmentManager
                    val rateApp = RateDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", getString(R.string.rate_our_app_title))
                    bundle.putString("message", getString(R.string.rate_our_app_message))
                    bundle.putString("positiveButton", getString(R.string.sure))
                    bundle.putString("negativeButton", getString(R.string.nothanks))
                    rateApp.arguments = bundle
                    rateApp.show(fm, "rateAppDialog")
                    // The flag is set right after showing, so the dialog appears at most once,
                    // whatever the user chooses.
                    sharedPreferences.edit().putBoolean("rateShown", true).apply()
                }
            }
        }

        // Checks for updates
        val code = sharedPreferences.getString("code", null)
        // The server check runs only when a company code is stored.
        if (code != null) {
            checkForUpdateIfConnected(code)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the tab choice so the next launch opens the first tab.
        sharedPreferences.edit().putInt("callingActivity", 0).apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle settings button
        if (item.itemId == R.id.settings) {
            val intentsettings = Intent(this, Settings::class.java)
            startActivity(intentsettings)
            // Settings opens with a slide transition. Coming back triggers onResume, which
            // rebuilds the tabs and colors.
            overridePendingTransition(R.anim.slideoutleft,R.anim.slideinleft)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Every resume rebuilds the pager from the current preferences before the colors are
        // applied again.
        refreshPager()
        bindingMain.toolbar.setBackgroundColor(Color.parseColor(sharedPreferences.getString("color1", "#"+Integer.toHexString(ContextCompat.getColor(applicationContext, R.color.colorDark)))))
        bindingMain.tabs.setBackgroundColor(Color.parseColor(sharedPreferences.getString("color2", "#"+Integer.toHexString(ContextCompat.getColor(applicationContext, R.color.colorMiddle)))))
        // statusBarColor exists from API 21. The translucent flag is cleared and system bar
        // backgrounds are enabled because the window does not draw the color otherwise.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(sharedPreferences.getString("color1", "#"+Integer.toHexString(ContextCompat.getColor(applicationContext, R.color.colorDark))))
        }
    }

    // endregion

    // region ##### PUBLIC METHODS #####
    fun saveContactFromBarcode(data: Intent, context: Context) {
        // Builds a contacts insert intent. Started with the RawContacts type, it opens the system
        // contact editor, where the user confirms the save.
        val intent = Intent(ContactsContract.Intents.Insert.ACTION)
        intent.type = ContactsContract.RawContacts.CONTENT_TYPE
        // The data must carry a Barcode parcelable under the barcode extra; if it is missing, this
        // line throws NullPointerException.
        val barcodeObject = data.getParcelableExtra<Barcode>("barcode")!!
        var name: String?
        var phone1: String
        var phone2: String
        var phone3: String
        var email: String?
        var company: String?
        var jobtitle: String?
        var website: String?
        var dataList: ArrayList<ContentValues>
        var row: ContentValues
        // Each field has its own try, so a missing part only empties that one field. This covers
        // no contact info, fewer than three phones, and no email or URL. Example: a card with one
        // phone leaves phone2 and phone3 as empty strings.
        try {
            name = barcodeObject.contactInfo.name.formattedName
        } catch (e: Exception) {
            e.printStackTrace()
            name = ""
        }

        try {
            phone1 = barcodeObject.contactInfo.phones[0].number
        } catch (e: Exception) {
            e.printStackTrace()
            phone1 = ""
        }

        try {
            phone2 = barcodeObject.contactInfo.phones[1].number
        } catch (e: Exception) {
            e.printStackTrace()
            phone2 = ""
        }

        try {
            phone3 = barcodeObject.contactInfo.phones[2].number
        } catch (e: Exception) {
            e.printStackTrace()
            phone3 = ""
        }

        try {
            email = barcodeObject.contactInfo.emails[0].address
        } catch (e: Exception) {
            e.printStackTrace()
            email = ""
        }

        try {
            company = barcodeObject.contactInfo.organization
        } catch (e: Exception) {
            e.printStackTrace()
            company = ""
        }

        try {
            jobtitle = barcodeObject.contactInfo.title
        } catch (e: Exception) {
            e.printStackTrace()
            jobtitle = ""
        }

        try {
            website = barcodeObject.contactInfo.urls[0]
        } catch (e: Exception) {
            e.printStackTrace()
            website = ""
        }



        if (name != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
        }

        // Map the barcode phone types onto the contacts phone types
        if (phone1 != "") {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone1)
            // phones[0] exists here because phone1 is non-empty only when reading that entry
            // succeeded.
            when (barcodeObject.contactInfo.phones[0].type) {
                0 -> intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                1 -> intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                2 -> intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                3 -> intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                4 -> intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                else -> intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            }

        }

        if (phone2 != "") {
            // Same mapping as the first phone, written to the secondary phone extras.
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone2)
            when (barcodeObject.contactInfo.phones[1].type) {
                0 -> intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                1 -> intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                2 -> intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                3 -> intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                4 -> intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                else -> intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            }

        }

        if (phone3 != "") {
            // Same mapping again, written to the tertiary phone extras.
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone3)

            when (barcodeObject.contactInfo.phones[2].type) {
                0 -> intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                1 -> intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                2 -> intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                3 -> intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                4 -> intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                else -> intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
            }

        }

        if (email != null) {
            // Email is always tagged as a work address.
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
        }

        if (company != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company)
        }

        if (jobtitle != null) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobtitle)
        }

        if (website != null) {
            // The insert intent has no website extra, so the URL goes as a Website data row in the
            // DATA list.
            dataList = ArrayList()
            row = ContentValues()
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
            row.put(ContactsContract.CommonDataKinds.Website.URL, website)
            row.put(ContactsContract.CommonDataKinds.Website.TYPE,ContactsContract.CommonDataKinds.Website.TYPE_WORK)
            dataList.add(row)
            intent.putExtra(ContactsContract.Intents.Insert.DATA, dataList)
        }

        // The same note is added to every contact saved this way.
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, "Added with ScanTacts")
        // Started on the passed context; onActivityResult passes this activity.
        context.startActivity(intent)
    }

    fun loadCompanyImage(imageView: ImageView, filename: String, size: Int, resources: Resources, context: Context) {

    // The view is held through a WeakReference and is set only if it is still reachable. Only the
    // name companylogo gets the overlay image when its file is missing. Any other missing or
    // undecodable file gets the generatefirst image.
    val imageViewReference = WeakReference(imageView)
    var bestImage: Bitmap? = null
    if (filename == "companylogo") {
            try {
                // Opening and closing the file only checks that it exists.
                context.openFileInput(filename).close()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                bestImage = decodeSampledResource(resources, R.drawable.scantactsoverlogo, size, size)
                val theImageView = imageViewReference.get()
                theImageView?.setImageBitmap(bestImage)
                return
            }
        }

        bestImage = loadScaledBitmapFromFile(context,filename,size,size)
        // null here means the file was missing or could not be decoded.
        if (bestImage == null) bestImage = decodeSampledResource(resources, R.drawable.generatefirst, size, size)
        val imageView2 = imageViewReference.get()

        imageView2?.setImageBitmap(bestImage)

    }

    @Suppress("SameParameterValue")
    @Throws(WriterException::class)
    fun generateQrCode(str: String, screenwidth: Int, foregroundcolor: Int, backgroundcolor: Int): Bitmap? {
        // Create the bitmap and shizzle for the qr-code

        val hints = EnumMap<EncodeHintType,Any>(EncodeHintType::class.java)
        // Low error correction gives the fewest modules for a given text, and the UTF-8 hint lets
        // non-ASCII text encode.
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"

        // Encodes into a screenwidth-square matrix. An IllegalArgumentException returns null,
        // while a WriterException passes to the caller.
        val bitMatrix = try {
            val writer = MultiFormatWriter()
            writer.encode(str, BarcodeFormat.QR_CODE, screenwidth, screenwidth, hints)
        } catch (e: IllegalArgumentException) {
            // Unsupported format
            return null
        }
        val width = bitMatrix.width
        val height = bitMatrix.height
        // Fills pixels row by row, so pixel (x, y) is at index y * width + x; in a 300-wide
        // matrix, (5, 2) is index 605.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) foregroundcolor else backgroundcolor
            }
        }
        // ARGB_8888 keeps the alpha of the foreground and background colors.
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bm.setPixels(pixels, 0, screenwidth, 0, 0, width, height)
        return bm
    }

    fun resetCompanyData() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // putString with null removes the key, so later reads fall back to their defaults. color1
        // returns to colorDark, and code returns to null, which drops the second tab.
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
        // With companylogo deleted, loadCompanyImage shows the overlay image. With company1
        // deleted, readProfileFile with name company and profile 1 falls back to the file named
        // company.
        deleteFile("company1")
        deleteFile("companylogo")
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // The screen width in pixels is passed to saveContactCard together with profile 1.
        val width = metrics.widthPixels
        val companyCode = CompanyCode()
        companyCode.saveContactCard(applicationContext, width, "1")
    }

    fun readProfileFile(context: Context, name: String, profilenumber: String): String {
        // Profile 1 falls back to the unsuffixed file when name plus 1 is absent; other profiles
        // have no fallback. Only the first line is returned, and a missing or unreadable file
        // gives an empty string. Example: name company with profile 2 reads only company2.
        var value = ""
        try {
            val `is` = if (profilenumber== "1") {
                val template = context.getFileStreamPath(name+profilenumber)
                if (template == null || !template.exists()) {
                    context.openFileInput(name)
                } else {
                    context.openFileInput(name+profilenumber)
                }
            } else {
                context.openFileInput(name+profilenumber)
            }

            val reader = BufferedReader(InputStreamReader(`is`))
            reader.use {
                val line = reader.readLine()
                value = line ?: ""
            }

            `is`.close()
        } catch (e: IOException) {
        }

        return value
    }

    fun saveBitmap(context: Context, b: Bitmap, picName: String) {
        try {
            // MODE_PRIVATE replaces any existing file of the same name. PNG is lossless, so the
            // quality value 100 has no effect.
            val fos = context.openFileOutput(picName, Context.MODE_PRIVATE)
            b.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.close()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun saveProfileField(context: Context, name: String, field: String, profilenumber: String) {
        try {
            // Writes to name plus profilenumber, replacing the old content. readProfileFile
            // returns only the first line, so text with line breaks comes back cut at the first
            // break.
            val fos = context.openFileOutput(name+profilenumber, Context.MODE_PRIVATE)
            fos.write(field.toByteArray())
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun loadBitmap(context: Context, picName: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val fis = context.openFileInput(picName)
            // Decodes at full size with no sampling; the result is null when the file is missing
            // or is not an image.
            bitmap = BitmapFactory.decodeStream(fis)
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with a success status and non-null data starts the contact save; all
        // other results are ignored.
        if (requestCode==0) {
            when (resultCode) {
                CommonStatusCodes.SUCCESS -> {
                    if (data != null) {
                        saveContactFromBarcode(data, this)
                    }
                }
            }
        }
    }

    // endregion

    // region ##### INNER CLASSES #####

    // Adapter for the viewpager
    private class FragmentTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The two lists run in parallel. addFragment is the only writer, so index i in both lists
         * belongs to the same tab.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // Marks every page as stale, so after notifyDataSetChanged the pager recreates all
            // pages instead of keeping the old fragments.
            return PagerAdapter.POSITION_NONE
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
    }

    // endregion

}
