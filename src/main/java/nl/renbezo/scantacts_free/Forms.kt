/*
 * Picks the toolbar title from the key extra and, with a connected network, loads the page for
 * that same key in the web view, so title and page always match. Offline, the web view is hidden
 * and the no-internet text shown instead.
 */
package nl.renbezo.scantacts_free

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import nl.renbezo.scantacts_free.binding.FormsBinding

/**
 * Shows the company site's page for the "key" extra (feedback, privacy, company_code or faq), or
 * the no-internet text when offline.
 */
class Forms : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FormsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val key = intent.getStringExtra("key")
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        binding.toolbar.setTitleTextColor(Color.WHITE)
        // The color1 string must be parseable by Color.parseColor. When it is absent, the dark
        // resource colour becomes "#" plus its hex digits, for example 0xFF112233 becomes
        // "#ff112233", read as AARRGGBB.
        binding.toolbar.setBackgroundColor(Color.parseColor(sharedPreferences.getString("color1", "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorDark)))))
        // Any other key, including a missing extra, gets the FAQ title.
        binding.toolbar.setTitle(when (key) {
            "feedback" -> R.string.feedback
            "privacy" -> R.string.privacy
            "company_code" -> R.string.requestcode
            else -> R.string.faq
        })
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no network, activeNetworkInfo is null, so the comparison is false and the offline
        // branch runs.
        if (connectivityManager.activeNetworkInfo?.isConnected == true) {
            binding.webView.loadUrl("https://www.company.example/$key/")
        } else {
            binding.webView.visibility = View.GONE
            binding.noInternetText.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // The transition override comes after super.onBackPressed so it applies to the closing
        // slide.
        super.onBackPressed()
        overridePendingTransition(R.anim.slideoutright, R.anim.slideinright)
    }
}
