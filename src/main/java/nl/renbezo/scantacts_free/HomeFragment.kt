/*
 * Shows profile 1's saved QR image at full screen width with the company logo over it, and colours
 * its views from stored branding preferences. It also starts a barcode scan, saves the scanned
 * contact, and opens the profile editor when the QR is tapped. onCreateView inflates the binding,
 * loads the QR, sets up analytics and ads, and assigns sharedPreferences. onStart, which the
 * lifecycle runs afterwards, reads that field through storedColor, so it depends on that order.
 * Ads are requested only while no code is stored, and their container appears only once an ad
 * loads.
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
import nl.renbezo.scantacts_free.binding.HomeBinding
import java.io.FileNotFoundException

/**
 * The first tab: profile 1's card (file Scantact1), with the company logo always over the QR.
 * The profile-1 twin of ProfileQrFragment.
 */
class HomeFragment : Fragment() {

    /**
     * Filled in onCreateView. The binding getter asserts non-null, so it may only be read after
     * the view is created.
     */
    private var _binding: HomeBinding? = null
    private val binding get() = _binding!!
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Assigned in onCreateView and read by storedColor in onStart and by the QR click handler.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /** The stored branding colour, or the resource colour as "#AARRGGBB". */
    private fun storedColor(key: String, fallback: Int): Int = Color.parseColor(
        sharedPreferences.getString(key, "#${Integer.toHexString(ContextCompat.getColor(requireContext(), fallback))}")
    )

    override fun onStart() {
        super.onStart()
        // Colours come from preference strings such as "#FF2E7D32". A missing key falls back to
        // the resource colour's eight hex digits, which parse as AARRGGBB.
        requireView().setBackgroundColor(storedColor("color3", R.color.colorWhite))
        binding.scanButton.setBackgroundColor(storedColor("color5", R.color.colorMiddle))
        binding.colorImage.setBackgroundColor(storedColor("color6", R.color.colorDark))
        // The QR layout is only adjusted when the saved QR image exists
        try {
            // Opening and closing the file only checks that it exists; the image itself is loaded
            // in onCreateView.
            requireContext().openFileInput("Scantact1").close()
        } catch (t: FileNotFoundException) {
            // Returning here also skips the slogan, so without a saved QR the slogan view keeps
            // its layout visibility.
            return
        }
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        // The QR view is made square at the screen width, for example 1080 by 1080 pixels.
        binding.qrcodeprofile1.layoutParams.apply { height = width; this.width = width }
        // Logo side is 18% of the screen width, as on the second tab.
        val logoSize = width * 18 / 100
        // With a width of 1080, logoSize is 1080 * 18 / 100 = 194, because integer division drops
        // the .4. It is used for both sides of the logo.
        val logoOverQr = binding.logooverqrprofile1
        // Without a company this shows the scantactsoverlogo placeholder.
        MainActivity().loadCompanyImage(logoOverQr, "companylogo", logoSize, resources, requireContext())
        // The border drawable is set before its colour is changed, because the cast below needs
        // the background to be a GradientDrawable.
        logoOverQr.setBackgroundResource(R.drawable.logooverqrborder)
        logoOverQr.layoutParams = logoOverQr.layoutParams.apply { height = logoSize; this.width = logoSize }
        (logoOverQr.background as GradientDrawable).setColor(storedColor("color2", R.color.colorMiddle))
        val slogan = sharedPreferences.getString("slogan", "")
        // A missing or empty slogan hides the view. Otherwise it is parsed as HTML, so tags such
        // as <b> show as styling.
        if (slogan.isNullOrEmpty()) {
            binding.slogan.visibility = View.GONE
        } else {
            binding.slogan.visibility = View.VISIBLE
            binding.slogan.text = HtmlCompat.fromHtml(slogan, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the scan started from scanButton.
        if (requestCode == 0 && resultCode == CommonStatusCodes.SUCCESS) {
            // A null result intent is ignored; otherwise the scanned data is handed to
            // MainActivity's contact saving.
            data?.let { MainActivity().saveContactFromBarcode(it, requireContext()) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = HomeBinding.inflate(layoutInflater, container, false)
        // Keeps the display awake while the activity's window is visible.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Loads the saved QR file Scantact1, sized to the screen width.
        MainActivity().loadCompanyImage(binding.qrcodeprofile1, "Scantact1", displayMetrics.widthPixels, resources, requireContext())

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        MobileAds.initialize(requireContext())
        // Registers one test device ID for the ad requests made below.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("699944294A8BC418E47B9E10BDAF60AC")).build())
        // Each tap logs a select_content analytics event and then starts the scanner with request
        // code 0.
        binding.scanButton.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Scan click")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Scan Button Click")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
            startActivityForResult(Intent(context, ScanBarcodeActivity::class.java), 0)
        }

        // The ad container stays hidden until an ad actually loads; ads only without a code.
        binding.linearlayout.visibility = View.GONE
        // First assignment of sharedPreferences. It happens before any click handler or onStart
        // can read it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A stored code switches ads off. No listener is set and no request is made, so the
        // container stays hidden.
        if (sharedPreferences.getString("code", null) == null) {
            binding.adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The nullable access turns a null _binding into a no-op.
                    _binding?.linearlayout?.visibility = View.VISIBLE
                }
            }
            binding.adView.loadAd(AdRequest.Builder().build())
        }

        binding.qrcodeprofile1.setOnClickListener {
            val intent = Intent(activity, EditProfile::class.java).putExtra("callingActivity", "1")
            // Stores callingActivity 0 in preferences next to the "1" extra, which EditProfile
            // uses to pick profile 1.
            sharedPreferences.edit().putInt("callingActivity", 0).apply()
            startActivity(intent)
            // Must follow startActivity so the slide-up animation applies to this transition.
            activity?.overridePendingTransition(R.anim.slideup, R.anim.nothing)
        }
        return binding.root
    }
}
