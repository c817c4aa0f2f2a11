package nl.renbezo.scantacts_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The README's start: runs the app under Robolectric against the stub server and prints what the
 * main screen shows. Run it with {@code mvn -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        try (StubServer server = StubServer.start()) {
            System.out.println(screen(launch(server)));
        }
    }

    /** Points the "server" setting at the stub server and sets MainActivity going. */
    static MainActivity launch(StubServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", server.baseUrl()).commit();
        // The screen is laid out before any answer comes in, as on a device.
        server.hold();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.release();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper, where Volley answers, until done holds (10 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The toolbar's title, the tab titles, then every visible view with its id and text. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("Toolbar: ").append(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()).append('\n');
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append("Tab: ").append(tabs.getTabAt(i).getText()).append('\n');
        }
        describe(activity.findViewById(android.R.id.content), "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        try {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        } catch (Resources.NotFoundException noName) {
            out.setLength(out.length() - 2);
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (image != null) {
            out.append(" [image ").append(image.getIntrinsicWidth()).append('x')
                    .append(image.getIntrinsicHeight()).append(']');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
