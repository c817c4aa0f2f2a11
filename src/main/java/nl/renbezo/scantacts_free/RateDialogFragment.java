/*
 * Shows a non-cancelable rating prompt whose title, message and button texts come from the
 * fragment arguments, and logs a Firebase Analytics select-content event when the view is built
 * and when either button is pressed. The positive button opens this app's store listing, falling
 * back to a web page when no app handles the store URI. Both buttons then dismiss the dialog.
 */
package nl.renbezo.scantacts_free;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import nl.renbezo.scantacts_free.binding.ProfileDialogBinding;

public final class RateDialogFragment extends DialogFragment {
    /**
     * Set in onCreateView before the click listeners exist, so the listeners can log through it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProfileDialogBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProfileDialogBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();

        // This is logged every time the view is created, so a recreated dialog counts as another
        // showing.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param. ITEM_ID,"Amount of times the Rate Dialog is shown");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Amount of times the Rate Dialog is shown");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // With cancel off, back presses and outside touches leave the dialog open, so only the two
        // buttons close it.
        setCancelable(false);

        // The texts come from the string keys "title", "message", "positiveButton" and
        // "negativeButton". When getArguments() returns null, each text is set to null.
        binding.tvTitle.setText(getArguments() == null ? null : getArguments().getString("title"));
        binding.tvMessage.setText(getArguments() == null ? null : getArguments().getString("message"));
        binding.bSure.setText(getArguments() == null ? null : getArguments().getString("positiveButton"));
        binding.bSure.setOnClickListener(v -> {
            Context context = getContext();
            // The store URI carries this app's package name as the id query parameter.
            Uri market = Uri.parse("market://details?id=" + (context == null ? null : context.getPackageName()));
            Intent intent = new Intent(Intent.ACTION_VIEW, market);
            // NO_HISTORY drops the launched store screen from the history once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app installed, open the store page in a browser instead
                Context fallbackContext = getContext();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + (fallbackContext == null ? null : fallbackContext.getPackageName()))));
            }

            // The click is logged only after the store launch or its fallback returns without
            // throwing.
            final Bundle bundle1 = new Bundle();
            bundle1.putString(FirebaseAnalytics.Param. ITEM_ID,"Amount of times 'Sure' is clicked");
            bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Amount of times 'Sure' is clicked");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle1);

            dismiss();
        });
        binding.bNoThanks.setText(getArguments() == null ? null : getArguments().getString("negativeButton"));
        binding.bNoThanks.setOnClickListener(v -> {
            final Bundle bundle12 = new Bundle();
            bundle12.putString(FirebaseAnalytics.Param. ITEM_ID,"Amount of times 'No, thanks' is clicked");
            bundle12.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Amount of times 'No, thanks' is clicked");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle12);

            dismiss();
        });
        return rootView;
    }
}
