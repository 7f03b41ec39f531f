/*
 * Runs MediaJsonParser on the portal answer files under stubs/portal/data and on short inline
 * answers for cases those files don't hold. Tests check the fields the app later stores or uses:
 * ids, parent ids, names, extensions, how episodes group into seasons, the domain list and
 * settings in AppConfig, and the server address built from a user_info answer.
 */
package app.iptv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers on the stub portal's answers, and on the variants the comments describe. */
@RunWith(RobolectricTestRunner.class)
public class MediaJsonParserTest {

    /**
     * The path is relative, so it resolves against the working directory, and the files are only
     * found when the tests run from the folder that holds stubs.
     */
    private static String answer(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/portal/data", path)), "UTF-8");
    }

    @Test
    public void categoriesStartWithAllAndKeepTheirIds() throws Exception {
        // The parser puts an All entry with id -1 first, so the portal's own categories start at
        // index 1, with ids parsed from their strings and visible by default.
        LinkedList<MediaItem> categories = MediaJsonParser.parseCategoryInfo(answer("portals/8766/get_vod_categories.json"));
        assertEquals("All", categories.getFirst().getName());
        assertEquals(-1, categories.getFirst().getId());
        assertEquals("Action", categories.get(1).getName());
        assertEquals(1, categories.get(1).getId());
        assertTrue(categories.get(1).isVisible());
        assertEquals(3, categories.size());
        assertEquals("a malformed answer gives no All", 0, MediaJsonParser.parseCategoryInfo("[{\"category_id\":\"1\"}]").size());
    }

    @Test
    public void streamsCarryCategoryAndExtension() throws Exception {
        // Each stream keeps its category id as parent id, and its container extension; StubPortal
        // serves stream files under that id and extension.
        LinkedList<MediaItem> movies = MediaJsonParser.parseMediaHighLevelInfo(answer("portals/8766/get_vod_streams.json"));
        assertEquals(3, movies.size());
        MediaItem second = movies.get(1);
        assertEquals("Harbour Run", second.getName());
        assertEquals(102, second.getId());
        assertEquals(1, second.getParentId());
        assertEquals("mkv", second.getExtension());
        LinkedList<MediaItem> series = MediaJsonParser.parseSeriesHeaders(answer("portals/8766/get_series.json"));
        assertEquals(201, series.getFirst().getId());
        assertEquals(11, series.getFirst().getParentId());
    }

    @Test
    public void movieDetailPrefersPlotAndFallsBackToRating() throws Exception {
        MediaItem detail = MediaJsonParser.parseMediaItemDetail(answer("portals/8766/vod/101.json"));
        assertEquals("Night Chase", detail.getName());
        assertEquals("The plot of Night Chase.", detail.getDescription());
        assertEquals("7.8", detail.getRating());
        assertEquals("01:35:00", detail.getLength());
        assertEquals(101, detail.getId());
        assertEquals("mp4", detail.getExtension());

        // Here description and plot are both set and mpaa_rating is empty: plot becomes the
        // description, the rating field's 5 is used, cast becomes the actors and movie_data's name
        // the name.
        MediaItem mixed = MediaJsonParser.parseMediaItemDetail("{\"info\":{\"description\":\"d\",\"plot\":\"p\",\"mpaa_rating\":\"\","
                + "\"rating\":\"5\",\"cast\":\"c\"},\"movie_data\":{\"stream_id\":\"7\",\"name\":\"N\",\"container_extension\":\"avi\"}}");
        assertEquals("p", mixed.getDescription());
        assertEquals("5", mixed.getRating());
        assertEquals("c", mixed.getActors());
        assertEquals("N", mixed.getName());
    }

    @Test
    public void seriesInfoGroupsEpisodesIntoTheirSeasons() throws Exception {
        MediaItem series = new MediaItem();
        // Episodes take their domain from the series passed in, which is why it is set before
        // parsing.
        series.setDomain("http://localhost:8766");
        LinkedList<MediaItem> seasons = MediaJsonParser.parseSeriesInfo(answer("portals/8766/series/201.json"), series);
        assertEquals("View All is dropped when every episode has its season", 2, seasons.size());
        assertEquals("Season 1", seasons.getFirst().getName());
        assertEquals(2, seasons.getFirst().getSubItems().size());
        MediaItem episode = seasons.getFirst().getSubItems().getFirst();
        assertEquals(3001, episode.getId());
        assertEquals("http://localhost:8766", episode.getDomain());
        assertEquals("mkv", episode.getExtension());
        assertEquals(1, seasons.get(1).getSubItems().size());

        // Episodes whose seasons aren't listed land in View All, which is then split by season.
        String unlisted = "{\"id\":\"%s\",\"title\":\"t\",\"episode_num\":%s,\"container_extension\":\"mp4\",\"season\":\"%s\",\"info\":{}}";
        LinkedList<MediaItem> unmatched = MediaJsonParser.parseSeriesInfo("{\"episodes\":[["
                + String.format(unlisted, 9, 1, 4) + "," + String.format(unlisted, 10, 2, 4) + "," + String.format(unlisted, 11, 1, 5) + "]]}", series);
        // Episodes 9 and 10 carry season 4 and episode 11 carries season 5, so View All splits
        // into two generated seasons marked <<GEN, Season 4 first, each keeping its episodes in
        // order.
        assertEquals(2, unmatched.size());
        assertEquals("Season 4<<GEN", unmatched.getFirst().getName());
        assertEquals(2, unmatched.getFirst().getSubItems().size());
        assertEquals(9, unmatched.getFirst().getSubItems().getFirst().getId());
        assertEquals("Season 5<<GEN", unmatched.get(1).getName());
        assertEquals(11, unmatched.get(1).getSubItems().getFirst().getId());
    }

    @Test
    public void remoteSettingsReplaceDomainsAndPrefixImages() throws Exception {
        // AppConfig's fields are static, so what this test parses stays in place for later tests
        // in the same run.
        AppConfig.DOMAINS = new LinkedList<Domain>();
        MediaJsonParser.parseRemoteServerSettings(answer("settings.json"), RuntimeEnvironment.getApplication());
        assertEquals(2, AppConfig.DOMAINS.size());
        assertEquals("Beta", AppConfig.DOMAINS.get(1).getName());
        assertEquals("http://localhost:8767", AppConfig.DOMAINS.get(1).getUrl());
        assertEquals("false", AppConfig.DOMAINS.get(1).getM3u8());
        assertEquals("#FF202040", AppConfig.BACKGROUNDCOLOR);
        assertEquals("http://localhost:8765/images/logo.png", AppConfig.LOGO);

        // Here domain1m3u8 is the number 1, which reads as the string true; the space in the logo
        // address is encoded as %20; and no background image is given, so that field ends up null.
        MediaJsonParser.parseRemoteServerSettings("{\"domain1\":\"http://a\",\"domain1name\":\"A\",\"domain1m3u8\":1,"
                + "\"domain3\":\"http://c\",\"logo\":\"http://localhost:8765/my logo.png\"}", RuntimeEnvironment.getApplication());
        assertEquals("numbering stops at the first gap", 1, AppConfig.DOMAINS.size());
        assertEquals("true", AppConfig.DOMAINS.getFirst().getM3u8());
        assertEquals("http://localhost:8765/my%20logo.png", AppConfig.LOGO);
        assertNull(AppConfig.BACKGROUNDIMAGE);
    }

    @Test
    public void failedAccountKeepsEarlierServerInfo() {
        Domain domain = new Domain();
        MediaJsonParser.parseUserInfo("{\"user_info\":{\"auth\":1,\"max_connections\":\"1\",\"exp_date\":\"2\",\"status\":\"Active\","
                + "\"active_cons\":\"0\",\"allowed_output_formats\":[\"ts\"]},\"server_info\":{\"url\":\"h\",\"port\":\"80\","
                + "\"https_port\":\"443\",\"server_protocol\":\"https\",\"rtmp_port\":\"1\"}}", domain);
        // With server_protocol https the address uses https_port rather than port, so h and 443
        // make it, not port 80.
        assertEquals("https://h:443", domain.getURLAndPort());
        // An answer with auth 0 and no server_info sets auth to the string 0 and leaves the
        // earlier server fields in place.
        MediaJsonParser.parseUserInfo("{\"user_info\":{\"auth\":0}}", domain);
        assertEquals("0", domain.getAuth());
        assertEquals("h", domain.getReturnedURL());
    }
}
