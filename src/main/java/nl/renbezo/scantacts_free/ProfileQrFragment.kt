/*
 * Shows the user's saved QR image at full screen width, with an optional company logo over it and
 * colours read from shared preferences. A scan button opens a barcode scanner, and the contact
 * from its result is saved. A banner ad is shown only when no "code" preference is stored.
 * onCreateView binds the views, loads the QR image, wires the listeners and sets up ads. onStart
 * runs each time the fragment becomes visible and applies the colours, sizes and slogan again, so
 * preference changes made in EditProfile appear on return. onActivityResult handles the scanner
 * result, matched by request code 0.
 */
package nl.renbezo.scantacts_free

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.firebase.analytics.FirebaseAnalytics
import nl.renbezo.scantacts_free.binding.ProfileBinding
import java.io.FileNotFoundException

class ProfileQrFragment : Fragment() {

    private var _binding: ProfileBinding? = null

    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!
    private lateinit var linearLayout: LinearLayout
    private lateinit var qrcode: ImageView
    private lateinit var logoOverQr: ImageView
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Set on each onStart from whether the saved QR image exists.
     */
    private var scantactFileExists = true

    /**
     * Tapping the QR opens EditProfile with a slide-up animation. It passes "callingActivity" as
     * the string extra "2" and also stores it as the int preference 1.
     */
    private fun bindQrClick() {
        qrcode.setOnClickListener { view: View? ->
            val intent = Intent(activity, EditProfile::class.java).apply {
                this.putExtra("callingActivity", "2")
            }

            // apply() writes asynchronously, but the in-memory preference value is updated before
            // startActivity runs.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("callingActivity", 1)
                .apply()
            startActivity(intent)
            activity?.run {
                // overridePendingTransition only affects the transition if it is called right
                // after startActivity.
                this.overridePendingTransition(R.anim.slideup, R.anim.nothing)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Each colour default is "#" plus Integer.toHexString of the resource colour. An opaque
        // colour such as 0xFF336699 gives "#ff336699", an AARRGGBB form that Color.parseColor
        // accepts.
        this.view!!.setBackgroundColor(
            Color.parseColor(
                sharedPreferences.getString(
                    "color3",
                    "#${
                        Integer.toHexString(
                            ContextCompat.getColor(
                                this.requireContext(),
                                R.color.colorWhite
                            )
                        )
                    }"
                )
            )
        )
        // The scan button colour comes from "color5", falling back to colorMiddle.
        binding.scanButton.setBackgroundColor(
            Color.parseColor(
                sharedPreferences.getString(
                    "color5",
                    "#${
                        Integer.toHexString(
                            ContextCompat.getColor(
                                this.requireContext(),
                                R.color.colorMiddle
                            )
                        )
                    }"
                )
            )
        )
        // The colour strip comes from "color6", falling back to colorDark.
        binding.colorImage.setBackgroundColor(
            Color.parseColor(
                sharedPreferences.getString(
                    "color6",
                    "#${
                        Integer.toHexString(
                            ContextCompat.getColor(
                                this.requireContext(),
                                R.color.colorDark
                            )
                        )
                    }"
                )
            )
        )
        // The QR layout is only adjusted when the saved QR image exists
        try {
            // The stream is opened and closed only as an existence test for the saved QR image.
            this.requireContext().openFileInput("Scantact2").close()
            scantactFileExists = true

        } catch (t: FileNotFoundException) {
            scantactFileExists = false
        }
        if (scantactFileExists) {

            // The QR view is sized to a square as wide as the screen, matching the width used to
            // load the image in onCreateView.
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels

            val qrLayout = qrcode.layoutParams
            qrLayout.height = width
            qrLayout.width = width

            // The logo is 18% of the screen width, rounded down by integer division. For example,
            // 1080 px gives 19440 / 100 = 194 px.
            val logoSize = width * 18 / 100
            val logoLayout = logoOverQr.layoutParams
            logoLayout.height = logoSize
            logoLayout.width = logoSize


            // The default of 1 means the logo overlay appears only when the preference has been
            // explicitly set to 0.
            val companySecondProfile = sharedPreferences.getInt("companySecondProfile", 1)


            if (companySecondProfile == 0) {
                MainActivity().loadCompanyImage(
                    logoOverQr,
                    "companylogo",
                    logoSize,
                    resources,
                    this.requireContext()
                )

                // The border drawable is set before the cast, so the cast relies on
                // logooverqrborder inflating to a GradientDrawable. Otherwise it throws
                // ClassCastException.
                logoOverQr.setBackgroundResource(R.drawable.logooverqrborder)
                val bgShapeLogoOverQr =
                    logoOverQr.background as GradientDrawable
                // Reassigning the params makes the view lay out again at the new size. The
                // in-place edits to logoLayout do not request a layout by themselves.
                logoOverQr.layoutParams = logoLayout

                // The border fill uses "color2", falling back to colorMiddle.
                bgShapeLogoOverQr.setColor(
                    Color.parseColor(
                        sharedPreferences.getString(
                            "color2",
                            "#${
                                Integer.toHexString(
                                    ContextCompat.getColor(
                                        this.requireContext(),
                                        R.color.colorMiddle
                                    )
                                )
                            }"
                        )
                    )
                )

            }
            // A missing or empty slogan hides the view. Otherwise it is rendered as HTML in legacy
            // mode.
            if (sharedPreferences.getString("slogan", "") == "") {
                binding.slogan.visibility = View.GONE
            } else {
                binding.slogan.visibility = View.VISIBLE
                binding.slogan.text =
                    HtmlCompat.fromHtml(sharedPreferences.getString("slogan", "")!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }
        }
    }

    /**
     * Request code 0 matches the startActivityForResult call in the scan button listener. Only a
     * result code equal to CommonStatusCodes.SUCCESS with non-null data is passed on to save the
     * contact.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                data?.let { MainActivity().saveContactFromBarcode(it, requireContext()) }

            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views are captured here, so every lateinit view field must be assigned before
        // onStart or a click handler reads it.
        _binding = ProfileBinding.inflate(layoutInflater, container, false)
        val root = binding.root
        qrcode = binding.qrcodeprofile2
        logoOverQr = binding.logooverqrprofile2
        // The flag is set on the host activity's window, so it affects the whole activity, not
        // only this fragment.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        // This is the same "Scantact2" file whose existence onStart checks before resizing the QR
        // views.
        MainActivity().loadCompanyImage(
            qrcode,
            "Scantact2",
            width,
            resources,
            this.requireContext()
        )

        firebaseAnalytics = FirebaseAnalytics.getInstance(this.requireContext())
        // The request configuration is applied right after MobileAds initialisation and before any
        // ad request below is built.
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("699944294A8BC418E47B9E10BDAF60AC")).build()
        MobileAds.initialize(this.requireContext())
        MobileAds.setRequestConfiguration(requestConfiguration)

        // Each tap logs a SELECT_CONTENT analytics event before launching the scanner with request
        // code 0.
        binding.scanButton.setOnClickListener { v: View? ->
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Scan click")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Scan Button Click")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
            val intent = Intent(context, ScanBarcodeActivity::class.java)
            startActivityForResult(intent, 0)
        }

        linearLayout = binding.linearlayout
        // The ad container starts hidden and is only revealed by the listener below once an ad
        // loads.
        linearLayout.visibility = View.GONE
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Ads are requested only when no "code" preference exists. Otherwise the container stays
        // hidden and no listener is attached.
        if (sharedPreferences.getString("code", null) == null) {
            val request = AdRequest.Builder().build()
            binding.adView.loadAd(request)
            linearLayout = binding.linearlayout
            linearLayout.visibility = View.GONE
            val adListener: AdListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    try {
                        // Revealing the container is wrapped so that an exception thrown here is
                        // printed instead of propagating out of the ad callback.
                        linearLayout.visibility = View.VISIBLE
                    } catch (t: Exception) {
                        t.printStackTrace()
                    }
                }
            }

            binding.adView.adListener = adListener
        }
        // This must run after qrcode is assigned above, because bindQrClick reads that lateinit
        // field.
        bindQrClick()
        return root
    }
}
