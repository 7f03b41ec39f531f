package app.categories;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.iptv.data.AppConfig;
import app.iptv.data.ConfigStore;
import stubportal.StubPortal;

/** Drives the app as a user would, from LogonActivity, against the stub portal. */
public class AppDriver {
    public static final String ALPHA = "Alpha";
    public static final String BETA = "Beta";

    /** Starts the stub portal and clears what a previous test left in the app's statics. */
    public static void reset() throws Exception {
        StubPortal.start(new File("stubs/portal/data"));
        AppConfig.DOMAINS = new LinkedList<>();
        AppConfig.DOMAINSHASH = null;
        AppConfig.LOGO = null;
        AppConfig.BACKGROUNDIMAGE = null;
        AppConfig.picasso = null;
        AppConfig.DEFAULT_PLAYER = AppConfig.CONFIG_PREFERRED_PLAYER_VLC;
    }

    /**
     * Runs the main looper until the condition holds; the app's tasks run on real threads. The
     * clock moves on too, as Picasso's dispatcher batches its results on a delay.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static LogonActivity startLogon() {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        LinearLayout rows = logon.findViewById(R.id.logon_domain_linear_layout);
        waitFor("the domain rows", () -> rows.getChildCount() == 2);
        return logon;
    }

    public static View row(Activity logon, String name) {
        LinearLayout rows = logon.findViewById(R.id.logon_domain_linear_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewWithTag("domainName" + row.getId())).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Types the account into the domain's row and presses Verify; returns the toast shown. */
    public static String verify(Activity logon, String name, String user, String password) {
        View row = row(logon, name);
        ((EditText) row.findViewWithTag("userName" + row.getId())).setText(user);
        ((EditText) row.findViewWithTag("userPassword" + row.getId())).setText(password);
        ShadowToast.reset();
        row.findViewWithTag("verifyAccount" + row.getId()).performClick();
        waitFor("the verification toast", () -> ShadowToast.getLatestToast() != null);
        return lastToast();
    }

    /** The text of the latest toast, plain or built by ViewUtils.cToast. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static void keyUp(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Verifies the domains and ticks "Use" on each, then presses Logon. */
    public static CategoriesActivity logOn(String... names) {
        LogonActivity logon = startLogon();
        for (String name : names) {
            verify(logon, name, name.equals(ALPHA) ? "alpha" : "beta", name.equals(ALPHA) ? "secret1" : "secret2");
            View row = row(logon, name);
            row.findViewWithTag("useAccount" + row.getId()).performClick();
        }
        logon.findViewById(R.id.logon_logon).performClick();
        CategoriesActivity head = follow(logon, CategoriesActivity.class);
        waitFor("the data load", () -> store(head).retrieveConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD, null) != null
                && ((ViewGroup) head.findViewById(R.id.rootactivity)).findViewWithTag("progressBarTag") == null);
        return head;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static ConfigStore store(Activity activity) {
        ConfigStore store = new ConfigStore();
        store.setThePath(activity.getFilesDir().getAbsolutePath());
        return store;
    }

    /** Lays a recycler view out so that its rows exist, and returns the row at the position. */
    public static View rowAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
