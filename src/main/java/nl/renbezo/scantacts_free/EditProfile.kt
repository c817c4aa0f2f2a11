package nl.renbezo.scantacts_free

import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import nl.renbezo.scantacts_free.binding.EditProfileBinding

/**
 * Edits the stored fields of profile "1" or "2" (intent extra callingActivity). Leaving the screen
 * saves them and rebuilds that profile's QR card at the screen's width.
 */
class EditProfile : AppCompatActivity() {

    private lateinit var binding: EditProfileBinding
    private lateinit var profileNumber: String

    /** The stored file name of each input, as saveContactCard reads them. */
    private fun fields() = listOf(
        "name" to binding.nameInput,
        "phone" to binding.phoneInput,
        "phone1" to binding.phone1Input,
        "phone2" to binding.phone2Input,
        "email" to binding.emailInput,
        "company" to binding.companyInput,
        "jobtitle" to binding.jobTitleInput,
        "website" to binding.websiteInput
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        profileNumber = intent.getStringExtra("callingActivity") ?: "1"
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        binding.toolbar.setBackgroundColor(Color.parseColor(sharedPreferences.getString("color1", "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorDark)))))
        // saveContactCard puts phone1 and phone2 on the card only while a company is stored.
        binding.phoneLayout.visibility = if (sharedPreferences.getString("companyname", null) != null) View.VISIBLE else View.GONE
        val main = MainActivity()
        for ((name, input) in fields()) {
            input.setText(main.readProfileFile(this, name, profileNumber))
        }
    }

    override fun onBackPressed() {
        val main = MainActivity()
        for ((name, input) in fields()) {
            main.saveProfileField(this, name, input.text.toString(), profileNumber)
        }
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        CompanyCode().saveContactCard(applicationContext, displayMetrics.widthPixels, profileNumber)
        super.onBackPressed()
        overridePendingTransition(R.anim.slideoutright, R.anim.slideinright)
    }
}
