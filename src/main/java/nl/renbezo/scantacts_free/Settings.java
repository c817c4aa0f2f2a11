/*
 * Shows the settings fragment full-screen and colors the status bar from the stored company color.
 * Any pause finishes the screen, and every activity started from here slides in with the
 * slide-left animations.
 */
package nl.renbezo.scantacts_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

public final class Settings extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slideoutright, R.anim.slideinright);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment replaces the window's content view, so this activity needs no layout of its
        // own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when another activity is started from here, so this
        // screen does not stay behind it on the back stack.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Status bar coloring needs Lollipop or later; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drop the translucent status flag and draw the status bar background ourselves
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // It is needed before setStatusBarColor takes effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Uses color1, falling back to the colorDark resource written as # plus its ARGB hex.
            // The value is read again on each resume.
            getWindow().setStatusBarColor(Color.parseColor(sharedPreferences.getString("color1",
                    "#" + Integer.toHexString(ContextCompat.getColor(getApplicationContext(), R.color.colorDark)))));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.startActivity(intent);
        // Every launch from this screen gets the slide-left transition, the mirror of the
        // slide-right pair used on back.
        overridePendingTransition(R.anim.slideoutleft, R.anim.slideinleft);
    }
}
