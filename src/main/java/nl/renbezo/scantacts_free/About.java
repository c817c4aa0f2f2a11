package nl.renbezo.scantacts_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

import nl.renbezo.scantacts_free.binding.AboutBinding;

public final class About extends AppCompatActivity {
    private AboutBinding binding;

    /**
     * Click handler for the privacy text. It starts Forms with the extra key set to privacy. The
     * slide-left transition is applied right after startActivity, which is where
     * overridePendingTransition must be called to take effect.
     */
    private static final void openPrivacy(About about, View it) {
        Intent intent = new Intent(about, Forms.class);
        intent.putExtra("key", "privacy");
        about.startActivity(intent);
        about.overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity, so the slide-right pair
        // animates the exit.
        overridePendingTransition(R.anim.slideoutright, R.anim.slideinright);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutBinding inflate = AboutBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
        this.binding = inflate;
        // The binding was assigned just above, so these branches throw
        // UninitializedPropertyAccessException only if it were still unset.
        if (inflate != null) {
            RelativeLayout root = inflate.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "binding.root");
            setContentView(root);
            AboutBinding it = this.binding;
            if (it != null) {
                it.privacyText.setOnClickListener(view -> openPrivacy(this, view));
                // The year comes from the device clock at each launch, not from the build.
                String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                String format = getResources().getString(R.string.copyright);
                Intrinsics.checkNotNullExpressionValue(format, "resources.getString(R.string.copyright)");
                String copyrightText = String.format(format, year);
                AboutBinding aboutBinding = this.binding;
                if (aboutBinding != null) {
                    aboutBinding.copyrightText.setText(copyrightText);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
