package nl.renbezo.scantacts_free

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

/**
 * Asks whether the company also goes on the second profile and stores the answer as
 * companySecondProfile (0 = yes, 1 = no). Without a "width" argument the code is verified next;
 * with it (a company is already loaded) the choice is applied to profile 2 and its card rebuilt.
 */
class ProfileChoiceFragment : DialogFragment() {

    private fun choose(companySecondProfile: Int) {
        val context = requireContext().applicationContext
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putInt("companySecondProfile", companySecondProfile).apply()
        val width = arguments?.getInt("width")
        if (width == null) {
            (requireActivity() as CompanyCode).verifyCompanyCode()
            return
        }
        if (companySecondProfile == 0) {
            MainActivity().saveProfileField(context, "company", sharedPreferences.getString("companyname", "")!!, "2")
        }
        CompanyCode().saveContactCard(context, width, "2")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.companycode)
            .setMessage(R.string.companysecondprofile)
            .setPositiveButton(R.string.yes) { _, _ -> choose(0) }
            .setNegativeButton(R.string.no) { _, _ -> choose(1) }
            .create()
}
