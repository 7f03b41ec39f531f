/*
 * Checks ConfigStore against a database kept in the Robolectric app's files folder. Every test
 * starts from emptied tables that setUp fills with two portals' categories and items, then stores,
 * updates or searches and reads rows back. B's Action shares its name but not its id with A's,
 * which lets tests tell rows merged by name from rows kept per domain.
 */
package app.iptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Storing and reading back: domains, config items, categories and media items. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private static final String A = "http://a:1";
    private static final String B = "http://b:2";
    private ConfigStore store;

    private static Domain domain(String url) {
        Domain d = new Domain();
        d.setUrl(url);
        return d;
    }

    private static MediaItem item(String id, String name, int parentId) {
        MediaItem m = new MediaItem();
        m.setIdStr(id);
        m.setName(name);
        m.setParentId(parentId);
        return m;
    }

    private static LinkedList<MediaItem> list(MediaItem... items) {
        return new LinkedList<MediaItem>(Arrays.asList(items));
    }

    @Before
    public void setUp() {
        // DBPath is set before the store is built, so the database goes to the app's files folder;
        // recreateAllTables(false) then drops whatever an earlier test stored.
        AppConfig.DBPath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        store = new ConfigStore();
        store.recreateAllTables(false);
        // Portal A: Action (1) with two movies, Crime (11) with a series; portal B: Action (5).
        store.storeCategories(MediaJsonParser.parseCategoryInfo("[{\"category_id\":\"1\",\"category_name\":\"Action\",\"parent_id\":0},"
                + "{\"category_id\":\"11\",\"category_name\":\"Crime\",\"parent_id\":0}]"), domain(A));
        store.storeCategories(list(item("5", "Action", 0)), domain(B));
        store.storeMediaItems(list(item("101", "Night Chase", 1), item("102", "Harbour Run", 1)), domain(A), 2);
        store.storeMediaItems(list(item("201", "River Station", 11)), domain(A), 4);
        store.storeMediaItems(list(item("501", "Desert Night", 5)), domain(B), 2);
    }

    @Test
    public void domainsComeBackWithTheUsersValues() {
        Domain d = domain(A);
        d.setName("Alpha");
        d.setUserName("u");
        d.setPassword("p");
        d.setAuth("1");
        d.setValidate(true);
        d.setProtocol("http");
        d.setReturnedURL("a");
        d.setPort("1");
        store.storeDomains(new LinkedList<Domain>(Arrays.asList(d)));
        // A fresh Domain with the same URL takes its fields from the stored row, so password,
        // validate flag and address must survive the round trip.
        Domain fresh = domain(A);
        fresh.setFieldsFromDB(store.getDomains().getFirst());
        assertEquals("p", fresh.getPassword());
        assertTrue(fresh.isValidate());
        assertEquals("http://a:1", fresh.getURLAndPort());
    }

    @Test
    public void configItemsAreStoredReplacedAndRemoved() {
        assertNull(store.retrieveConfigItem("k", null));
        store.storeConfigItem("k", "1", null);
        // Storing under the same key again replaces the value, and after removal the key reads as
        // null, like one never stored.
        store.storeConfigItem("k", "2", null);
        assertEquals("2", store.retrieveConfigItem("k", null));
        store.removeConfigItem("k", null);
        assertNull(store.retrieveConfigItem("k", null));
    }

    @Test
    public void rebuildingEmptiesAndKeepingKeeps() {
        store.storeConfigItem("k", "v", null);
        // true keeps the rows while rebuilding and false drops them, setUp's categories included,
        // so type 0 then finds no category.
        store.recreateAllTables(true);
        assertEquals("v", store.retrieveConfigItem("k", null));
        store.recreateAllTables(false);
        assertNull(store.retrieveConfigItem("k", null));
        assertEquals(0, store.retrieveCategories(0).size());
    }

    @Test
    public void categoriesOfATypeCountTheirItems() {
        // Type 2 gives three rows: A's All and Action, each counting A's two movies, and B's
        // Action counting its one. Crime holds only a type-4 item and is left out, and All counts
        // only its own domain's items.
        LinkedList<MediaItem> movies = store.retrieveCategories(2);
        assertEquals(3, movies.size());
        for (MediaItem c : movies) {
            assertEquals(2, c.getTypeId());
            if (c.getName().equals("All")) {
                assertEquals(A, c.getDomain());
                assertEquals("2", c.getSubCount());
            } else if (c.getDomain().equals(A)) {
                assertEquals("2", c.getSubCount());
            } else {
                assertEquals("1", c.getSubCount());
            }
        }
        // Only portal A holds a type-4 item, so two rows come back, while type 0 applies no type
        // filter and lists all four stored categories.
        LinkedList<MediaItem> series = store.retrieveCategories(4);
        assertEquals(2, series.size());
        assertEquals("every stored category for the players screen", 4, store.retrieveCategories(0).size());
    }

    @Test
    public void hiddenCategoryStaysHiddenAfterUpdate() {
        MediaItem action = item("1", "Action", 0);
        action.setDomain(A);
        action.setVisible(false);
        store.updateCategory(action);
        for (MediaItem c : store.retrieveCategoriesAll()) {
            // Only the row matching both id 1 and domain A turns invisible; B's Action shares the
            // name but has id 5, so it and every other row stay visible.
            assertEquals(c.getName() + " " + c.getDomain(), !(c.getId() == 1 && c.getDomain().equals(A)), c.isVisible());
        }
    }

    @Test
    public void itemsOfACategoryNameComeFromEveryDomainWithWatchedFlags() {
        // Items are gathered by category name across the listed domains: Action over A and B gives
        // three, over B alone one.
        LinkedList<MediaItem> action = store.retrieveMediaItems(2, "Action", new LinkedList<String>(Arrays.asList(A, B)));
        assertEquals(3, action.size());
        assertEquals(1, store.retrieveMediaItems(2, "Action", new LinkedList<String>(Arrays.asList(B))).size());
        assertEquals(1, store.retrieveMediaItems(4, "All", new LinkedList<String>(Arrays.asList(A, B))).size());

        MediaItem first = action.getFirst();
        first.setWatched(true);
        // The watched mark is saved per item and read back through both the small and the full
        // list of A's All, once set and once cleared.
        store.updateWatchedMediaItem(first);
        assertTrue(store.retrieveSmallMediaItems(2, "All", new LinkedList<String>(Arrays.asList(A))).getFirst().isWatched());
        first.setWatched(false);
        store.updateWatchedMediaItem(first);
        assertFalse(store.retrieveMediaItems(2, "All", new LinkedList<String>(Arrays.asList(A))).getFirst().isWatched());
        assertEquals("Harbour Run", store.retrieveMediaItem(102, null).getName());
    }

    @Test
    public void searchIgnoresCaseAndFiltersByType() {
        LinkedList<String> both = new LinkedList<String>(Arrays.asList(A, B));
        // Matching ignores case and -1 means any type: all four names contain an n, three of them
        // are type 2, and night matches Night Chase and Desert Night.
        assertEquals(4, store.retrieveMediaItemsSearch(both, "N", -1).size());
        assertEquals(3, store.retrieveMediaItemsSearch(both, "N", 2).size());
        assertEquals(1, store.retrieveMediaItemsSearch(both, "N", 4).size());
        assertEquals(2, store.retrieveMediaItemsSearch(both, "night", 2).size());
        assertEquals(0, store.retrieveMediaItemsSearch(both, "zzz", -1).size());
    }

    @Test
    public void episodesTakeTheirStoredWatchedMarks() {
        MediaItem season = item("1", "Season 1", 0);
        MediaItem episode = item("3001", "E1", 0);
        episode.setDomain(A);
        season.addSubItem(episode);
        season.addSubItem(item("3002", "E2", 0));
        // An episode's watched mark is a config item keyed by its id, a 0 and its domain (A here);
        // E2 has no domain and no such item, so it stays unwatched.
        store.storeConfigItem("watched_3001_0_" + A, "1", null);
        store.grabWatchedFlags(list(season));
        assertTrue(season.getSubItems().getFirst().isWatched());
        assertFalse(season.getSubItems().get(1).isWatched());
    }
}
