/*
 * Drives the real activities under Robolectric the way a user would, against the stub portal:
 * logging on, opening grids, categories, items and series. Every step clicks a view, takes the
 * intent the activity fired through getNextStartedActivity and launches the target activity
 * itself, because Robolectric starts nothing by its own. The app's loaders run on real threads, so
 * each step then polls through waitFor, which runs the main looper and moves its clock forward
 * until the expected view state appears. Recycler views are measured and laid out by hand in rowAt
 * so their row views exist before a test reads or clicks them. reset must run before each test
 * because it restarts the stub and resets the AppConfig statics the app reads.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.iptv.data.AppConfig;
import app.iptv.data.ConfigStore;
import stubportal.StubPortal;

/** Drives the app as a user would, from LogonActivity, against the stub portal. */
public class AppDriver {
    /**
     * These are the names shown on the logon rows; logOn picks the account to type from them.
     */
    public static final String ALPHA = "Alpha";
    public static final String BETA = "Beta";

    /** Starts the stub portal and clears what a previous test left in the app's statics. */
    public static void reset() throws Exception {
        // The stub serves its answers from this data directory; REQUESTS is then emptied so a test
        // sees only the requests it caused.
        StubPortal.start(new File("stubs/portal/data"));
        StubPortal.REQUESTS.clear();
        // A fresh empty list, not null, and VLC as the default player, which the episode test's
        // check for VlcPlayerActivity relies on.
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
        // The deadline is wall time, 20 s, because the background threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the paused main looper and moves its clock 100 ms forward, so tasks posted with
            // a delay come due as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the real worker threads time to post their results before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Names what was awaited, so a timed-out test says which step hung.
        throw new AssertionError("timed out waiting for " + what);
    }

    public static LogonActivity startLogon() {
        // setup runs create, start, postCreate, resume and visible in one call.
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        LinearLayout rows = logon.findViewById(R.id.logon_domain_linear_layout);
        // The logon screen loads its domains in the background; the wait ends only when exactly
        // two rows exist, so any other number of domains times out here.
        waitFor("the domain rows", () -> rows.getChildCount() == 2);
        return logon;
    }

    public static View row(Activity logon, String name) {
        LinearLayout rows = logon.findViewById(R.id.logon_domain_linear_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each child view's tag ends with its row's view id, so rows can share layouts without
            // tag clashes; the name is read from the row's domainName text.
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
        // Clearing old toasts first makes the wait below end only on the toast this click
        // produces.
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
        // A toast with a custom view keeps its text in the view's R.id.text; the shadow's text is
        // read only for a plain toast.
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static void keyUp(View view, int keyCode) {
        // Sends both halves of a key press, so handlers that listen for either action react.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Verifies the domains and ticks "Use" on each, then presses Logon. */
    public static CategoriesActivity logOn(String... names) {
        LogonActivity logon = startLogon();
        for (String name : names) {
            // ALPHA gets alpha/secret1; any other name gets beta/secret2.
            verify(logon, name, name.equals(ALPHA) ? "alpha" : "beta", name.equals(ALPHA) ? "secret1" : "secret2");
            View row = row(logon, name);
            // The row is looked up again after verifying, and "Use" is ticked only once
            // verification has answered.
            row.findViewWithTag("useAccount" + row.getId()).performClick();
        }
        logon.findViewById(R.id.logon_logon).performClick();
        CategoriesActivity head = follow(logon, CategoriesActivity.class);
        // The load counts as finished only when the last-load time is stored and the progress bar
        // is gone.
        waitFor("the data load", () -> store(head).retrieveConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD, null) != null
                && ((ViewGroup) head.findViewById(R.id.rootactivity)).findViewWithTag("progressBarTag") == null);
        return head;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares the full class name of the intent's component with the expected class.
        assertTrue("expected " + type.getSimpleName() + " to start, got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return launch(type, intent);
    }

    /**
     * Starts the activity. Robolectric's Activity.getCurrentFocus answers only what a test set,
     * so it is pointed at the window's focus, as on a device, before the activity's tasks answer.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** As launch, keeping the controller to move the activity through its life later. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // Only create runs at first, so the focus can be set before start and resume run code that
        // asks for it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        T activity = controller.get();
        View focus = activity.getWindow().getCurrentFocus();
        // Uses the decor view when no view in the window has focus yet.
        shadowOf(activity).setCurrentFocus(focus != null ? focus : activity.getWindow().getDecorView());
        // The remaining lifecycle runs in its normal order and ends with window focus gained.
        return controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
    }

    public static ConfigStore store(Activity activity) {
        // A new store on every call, pointed at the activity's files directory, so it reads and
        // writes the same files as the app.
        ConfigStore store = new ConfigStore();
        store.setThePath(activity.getFilesDir().getAbsolutePath());
        return store;
    }

    /** Lays a recycler view out so that its rows exist, and returns the row at the position. */
    public static View rowAt(RecyclerView list, int position) {
        // A fixed 1920 by 4000 size makes the layout manager create row views; a row that falls
        // beyond 4000 px gets no view, and findViewByPosition returns null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The texts of a grid's rows, as shown. */
    public static java.util.List<String> texts(RecyclerView list, int textId) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Lays the list out again for every row and reads the shown text, so the texts keep
            // the adapter's order.
            texts.add(((TextView) rowAt(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Waits until the recycler view has an adapter with the number of rows. */
    public static RecyclerView grid(Activity activity, int listId, int rows) {
        RecyclerView list = activity.findViewById(listId);
        // Waits for the exact count, so zero rows is also something a test can wait for.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Clicks the head screen's Movies (2) or Series (4) tile; returns the category grid. */
    public static CategoriesActivity2 openGrid(CategoriesActivity head, int type) {
        // 2 clicks the Movies tile; any other value clicks Series.
        head.findViewById(type == 2 ? R.id.amv_categories_head_vod : R.id.amv_categories_head_series).performClick();
        CategoriesActivity2 grid = follow(head, CategoriesActivity2.class);
        RecyclerView list = grid.findViewById(R.id.categories_recyclerview);
        // Waits only for a non-empty grid, not for a particular count.
        waitFor("the categories", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return grid;
    }

    /** Clicks the category of that name in the grid; returns its item list. */
    public static MediaItemListActivity openCategory(CategoriesActivity2 grid, String name, int items) {
        RecyclerView list = grid.findViewById(R.id.categories_recyclerview);
        // A name that is not shown gives position -1; no row then exists at that position and the
        // click below throws instead of clicking.
        int position = texts(list, R.id.media_item_name).indexOf(name);
        rowAt(list, position).findViewById(R.id.media_item_name).performClick();
        MediaItemListActivity itemList = follow(grid, MediaItemListActivity.class);
        // Waits until the item list holds exactly the given number of items.
        grid(itemList, R.id.media_item_list_recyclerview, items);
        return itemList;
    }

    /** Clicks the item of that title in a list of items; returns the screen it opens. */
    public static <T extends Activity> T openItem(Activity itemList, String title, Class<T> type) {
        RecyclerView list = itemList.findViewById(R.id.media_item_list_recyclerview);
        int position = texts(list, R.id.detailTitle).indexOf(title);
        // The click goes to the row's image, while the title text is used only to find the
        // position.
        rowAt(list, position).findViewById(R.id.moviesImageView).performClick();
        return follow(itemList, type);
    }

    /** From the head screen to a movie's detail screen, with its details loaded. */
    public static MediaItemDetailActivity openMovie(CategoriesActivity head, String category, int items, String title) {
        MediaItemListActivity itemList = openCategory(openGrid(head, 2), category, items);
        MediaItemDetailActivity detail = openItem(itemList, title, MediaItemDetailActivity.class);
        TextView shown = detail.findViewById(R.id.mediaitem_detail_title);
        // The details arrive from a background task, so the wait ends when the title text is no
        // longer empty.
        waitFor("the movie's details", () -> shown.getText().length() > 0);
        return detail;
    }

    /** From the head screen to a series' seasons. */
    public static SeriesOverviewActivity openSeries(CategoriesActivity head, String category, String title, int seasons) {
        // Expects exactly one item in the series category.
        MediaItemListActivity itemList = openCategory(openGrid(head, 4), category, 1);
        SeriesOverviewActivity overview = openItem(itemList, title, SeriesOverviewActivity.class);
        // Returns only once the overview shows the given number of seasons.
        grid(overview, R.id.seriesHeaderList, seasons);
        return overview;
    }
}
