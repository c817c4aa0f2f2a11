/*
 * Shows a dialog whose content is the dialog_verify layout, with no logic or listeners of its own.
 */
package nl.renbezo.scantacts_free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public final class VerifyDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout parameters here.
        View rootView = inflater.inflate(R.layout.dialog_verify, container, false);
        return rootView;
    }
}
