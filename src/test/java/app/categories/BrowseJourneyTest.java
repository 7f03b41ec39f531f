/*
 * Goes through the browsing screens end to end with AppDriver against the stub portal: merged
 * category grids, item lists with filtering, search from the head screen and from a grid, movie
 * details, series seasons and episodes, and settings. Most tests log on, open a screen, then
 * change the ConfigStore directly and relaunch the activity from its own intent to see how it
 * reads the stored state. Expected names, counts and order come from the stub's data for the Alpha
 * and Beta portals. setUp calls reset before every test so that no test sees the stub requests or
 * AppConfig values left by another.
 */
package app.categories;

import static app.categories.AppDriver.ALPHA;
import static app.categories.AppDriver.BETA;
import static app.categories.AppDriver.follow;
import static app.categories.AppDriver.grid;
import static app.categories.AppDriver.launch;
import static app.categories.AppDriver.logOn;
import static app.categories.AppDriver.openCategory;
import static app.categories.AppDriver.openGrid;
import static app.categories.AppDriver.openItem;
import static app.categories.AppDriver.openMovie;
import static app.categories.AppDriver.openSeries;
import static app.categories.AppDriver.rowAt;
import static app.categories.AppDriver.store;
import static app.categories.AppDriver.texts;
import static app.categories.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.iptv.categories.player.VlcPlayerActivity;
import app.iptv.data.AppConfig;
import app.iptv.data.MediaItem;

/** Category grids, item lists, search, movie detail, series and settings. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJourneyTest {
    /**
     * Alpha's portal address on the stub; the app uses it both as a category's domain and inside
     * the keys of its stored watch data.
     */
    private static final String ALPHA_URL = "http://localhost:8766";

    @Before
    public void setUp() throws Exception {
        // Clears the AppConfig statics and the stub's request log, which would otherwise carry
        // over from the previous test.
        AppDriver.reset();
    }

    @Test
    public void categoryGridMergesSortsAndHides() {
        CategoriesActivity head = logOn(ALPHA, BETA);
        // Category 2 of Alpha is stored as hidden before the grid opens, so it must be missing
        // from the list below.
        MediaItem comedy = new MediaItem();
        comedy.setId(2);
        comedy.setDomain(ALPHA_URL);
        comedy.setVisible(false);
        store(head).updateCategory(comedy);

        CategoriesActivity2 movies = openGrid(head, 2);
        RecyclerView list = movies.findViewById(R.id.categories_recyclerview);
        // Categories from both portals merge into one alphabetical grid; "All" is sorted among
        // them, not fixed at the top.
        assertEquals(Arrays.asList("Action", "All", "Documentary"), texts(list, R.id.media_item_name));

        // With counts turned on, each name gets a second line holding its item count in brackets.
        store(head).storeConfigItem(AppConfig.CONFIG_KEY_COUNTONMENU, "on", null);
        // A newly opened grid reads the setting; the grid opened before it is not checked for the
        // change.
        CategoriesActivity2 counted = openGrid(head, 2);
        assertEquals(Arrays.asList("Action\n(3)", "All\n(5)", "Documentary\n(1)"),
                texts(counted.findViewById(R.id.categories_recyclerview), R.id.media_item_name));

        // A reload keeps the grid's type.
        counted.findViewById(R.id.amv_categories_reload).performClick();
        android.view.ViewGroup root = counted.findViewById(R.id.rootactivity);
        // The progress bar is checked right after the click, so it must be added before any
        // loading finishes.
        assertTrue(root.findViewWithTag("progressBarTag") != null);
        waitFor("the reloaded grid", () -> root.findViewWithTag("progressBarTag") == null);
        assertEquals(Arrays.asList("Action\n(3)", "All\n(5)", "Documentary\n(1)"),
                texts(counted.findViewById(R.id.categories_recyclerview), R.id.media_item_name));

        // Type 4 is the series grid, which gets its own counts.
        CategoriesActivity2 series = openGrid(head, 4);
        assertEquals(Arrays.asList("All\n(2)", "Crime\n(1)", "Kids\n(1)"),
                texts(series.findViewById(R.id.categories_recyclerview), R.id.media_item_name));
    }

    @Test
    public void categoryListsItemsOfEveryPortalAndFiltersThem() {
        // Action holds three items in all across both portals, in the order asserted next.
        MediaItemListActivity action = openCategory(openGrid(logOn(ALPHA, BETA), 2), "Action", 3);
        RecyclerView list = action.findViewById(R.id.media_item_list_recyclerview);
        assertEquals(Arrays.asList("Night Chase", "Harbour Run", "Desert Line"), texts(list, R.id.detailTitle));

        ((SearchView) action.findViewById(R.id.mediaitem_list_listsearch)).setQuery("RUN", true);
        assertEquals(Arrays.asList("Harbour Run"), texts(list, R.id.detailTitle));
        MediaItemDetailActivity detail = openItem(action, "Harbour Run", MediaItemDetailActivity.class);
        // The detail screen receives the item as a parcelled MediaItem under "mediaitem".
        assertEquals("Harbour Run", ((MediaItem) detail.getIntent().getParcelableExtra("mediaitem")).getName());
    }

    @Test
    public void searchFindsAnyTypeFromHeadAndOneTypeFromGrid() {
        CategoriesActivity head = logOn(ALPHA, BETA);
        ((SearchView) head.findViewById(R.id.mediaitem_list_listsearch)).setQuery("r", true);
        SearchListActivity everything = follow(head, SearchListActivity.class);
        RecyclerView found = grid(everything, R.id.media_item_list_recyclerview, 4);
        assertEquals(Arrays.asList("Harbour Run", "River Station", "Desert Line", "Paper Boats"), texts(found, R.id.detailTitle));
        // A series hit opens the seasons overview instead of the movie detail screen.
        SeriesOverviewActivity overview = openItem(everything, "River Station", SeriesOverviewActivity.class);
        grid(overview, R.id.seriesHeaderList, 2);

        CategoriesActivity2 movies = openGrid(head, 2);
        ((SearchView) movies.findViewById(R.id.mediaitem_list_listsearch)).setQuery("r", true);
        SearchListActivity moviesOnly = follow(movies, SearchListActivity.class);
        assertEquals(Arrays.asList("Harbour Run", "Desert Line"),
                texts(grid(moviesOnly, R.id.media_item_list_recyclerview, 2), R.id.detailTitle));

        ((SearchView) moviesOnly.findViewById(R.id.mediaitem_list_listsearch)).setQuery("zzz", true);
        grid(moviesOnly, R.id.media_item_list_recyclerview, 0);
    }

    @Test
    public void movieDetailShowsThePortalsInformation() {
        // With only Alpha logged on, Action holds two items.
        MediaItemDetailActivity detail = openMovie(logOn(ALPHA), "Action", 2, "Night Chase");
        assertEquals("Night Chase", text(detail, R.id.mediaitem_detail_title));
        assertEquals("Service: Alpha", text(detail, R.id.mediaitem_detail_sourcedomain));
        assertEquals("Director(s): Ann Director", text(detail, R.id.mediaitem_detail_director));
        assertEquals("Released: 2019-05-04", text(detail, R.id.mediaitem_detail_releasedate));
        assertEquals("Duration: 01:35:00", text(detail, R.id.mediaitem_detail_duration));
        assertEquals("Actor(s): Sam Actor, Kim Actor", text(detail, R.id.mediaitem_detail_actors));
        assertTrue(text(detail, R.id.mediaitem_detail_plot).startsWith("Plot: The plot of Night Chase."));
        // Checks the shown rating against 3.9 within a tolerance of 0.01.
        assertEquals(3.9f, ((android.widget.RatingBar) detail.findViewById(R.id.mediaitem_detail_rating)).getRating(), 0.01f);
        View tick = detail.findViewById(R.id.mediaitem_detail_greentick);
        assertEquals(View.INVISIBLE, tick.getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.mediaitem_last_watched_position).getVisibility());

        // A stored position of 10 s or more is shown when the screen comes back.
        store(detail).storeConfigItem(ALPHA_URL + "_101", "65000", null);
        // A new activity from the same intent reads the stored position again, which the first
        // screen has already done.
        MediaItemDetailActivity again = launch(MediaItemDetailActivity.class, detail.getIntent());
        assertEquals("Last watched position: 00:01:05", text(again, R.id.mediaitem_last_watched_position));

        // A long click on the plot opens the player choice; the vdb4 view stays hidden while the
        // movie is unwatched.
        detail.findViewById(R.id.mediaitem_detail_plot).performLongClick();
        Dialog players = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, players.findViewById(R.id.vdb4).getVisibility());
        // Choosing a player marks the movie as watched, and the tick on the detail screen shows at
        // once.
        players.findViewById(R.id.button).performClick();
        assertEquals(View.VISIBLE, tick.getVisibility());
        detail.findViewById(R.id.mediaitem_detail_plot).performLongClick();
        Dialog withClear = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, withClear.findViewById(R.id.vdb4).getVisibility());
        // Clearing hides the tick again and removes the stored key, which joins "watched_", the
        // item id, "_1_" and the portal url.
        withClear.findViewById(R.id.clearplayed).performClick();
        assertEquals(View.INVISIBLE, tick.getVisibility());
        assertNull(store(detail).retrieveConfigItem("watched_101_1_" + ALPHA_URL, null));
    }

    @Test
    public void seriesOverviewTicksWatchedSeasonsAndClearsThem() {
        SeriesOverviewActivity overview = openSeries(logOn(ALPHA), "Crime", "River Station", 2);
        assertEquals("Service: Alpha", text(overview, R.id.so_txtService));
        // With this season key stored, the relaunched overview must tick the second season but not
        // the first.
        store(overview).storeConfigItem("watched_3003_0_" + ALPHA_URL, "1", null);
        SeriesOverviewActivity again = launch(SeriesOverviewActivity.class, overview.getIntent());
        RecyclerView seasons = grid(again, R.id.seriesHeaderList, 2);
        assertEquals(View.INVISIBLE, rowAt(seasons, 0).findViewById(R.id.greentick).getVisibility());
        View second = rowAt(seasons, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.greentick).getVisibility());

        second.findViewById(R.id.name).performLongClick();
        // A long click on a season asks before its watched data is deleted.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove all watched data for this season?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change posted by the dialog button runs only once the main looper is idled.
        shadowOf(again.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, second.findViewById(R.id.greentick).getVisibility());
        assertNull(store(again).retrieveConfigItem("watched_3003_0_" + ALPHA_URL, null));
    }

    @Test
    public void episodeClickMarksWatchedAndPlaysTheSeriesStream() {
        SeriesOverviewActivity overview = openSeries(logOn(ALPHA), "Crime", "River Station", 2);
        // Clicking the first season opens its episodes, and the grid below waits for both of them.
        rowAt(overview.findViewById(R.id.seriesHeaderList), 0).findViewById(R.id.name).performClick();
        SeriesDetailActivity season = follow(overview, SeriesDetailActivity.class);
        RecyclerView episodes = grid(season, R.id.seriesDetailList, 2);
        View first = rowAt(episodes, 0);
        assertTrue(((TextView) first.findViewById(R.id.sd_text_InformationBox)).getText().toString().startsWith("River Station S1E1"));

        // A single click both ticks the episode and starts the player, which is VLC because reset
        // set that as the default.
        first.findViewById(R.id.sd_text_InformationBox).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.greentick).getVisibility());
        Intent play = shadowOf(season).getNextStartedActivity();
        assertEquals(VlcPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("series", play.getStringExtra("type"));
        // The player gets the episode's own id, and the type "series" tells it which kind of
        // stream to open.
        assertEquals(3001, ((MediaItem) play.getParcelableExtra("mediaitem")).getId());

        // Back on the seasons, the episode keeps its mark.
        SeriesOverviewActivity back = launch(SeriesOverviewActivity.class, overview.getIntent());
        grid(back, R.id.seriesHeaderList, 2);
        rowAt(back.findViewById(R.id.seriesHeaderList), 0).findViewById(R.id.name).performClick();
        SeriesDetailActivity seasonAgain = follow(back, SeriesDetailActivity.class);
        RecyclerView marked = grid(seasonAgain, R.id.seriesDetailList, 2);
        assertEquals(View.VISIBLE, rowAt(marked, 0).findViewById(R.id.greentick).getVisibility());
        assertEquals(View.INVISIBLE, rowAt(marked, 1).findViewById(R.id.greentick).getVisibility());

        // A long click on an episode opens a dialog instead of starting playback.
        rowAt(marked, 1).findViewById(R.id.sd_text_InformationBox).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsListsItsEntriesAndOpensThem() {
        CategoriesActivity head = logOn(ALPHA);
        head.findViewById(R.id.amv_categories_settings).performClick();
        SettingsActivity settings = follow(head, SettingsActivity.class);
        // The third entry is the version label, not a screen.
        RecyclerView entries = grid(settings, R.id.settings_recyclerview, 3);
        assertEquals(Arrays.asList("Players", "General Config", "v 1.0.1"), texts(entries, R.id.media_item_name));
        rowAt(entries, 0).findViewById(R.id.media_item_name).performClick();
        follow(settings, PlayersConfigActivity.class);
        // The rows laid out for the first click still exist, so the second entry can be clicked
        // directly.
        rowAt(entries, 1).findViewById(R.id.media_item_name).performClick();
        follow(settings, ConfigurationSystemActivity.class);
    }

    /**
     * Reads the shown text of a TextView by id; a different view type at that id would throw a
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
