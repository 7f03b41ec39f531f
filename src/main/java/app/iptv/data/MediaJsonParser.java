/*
 * Turns JSON text from a streaming server's API into MediaItem lists, and fills Domain and the
 * static AppConfig fields from account and remote settings responses. Category, stream and
 * series-header responses become flat LinkedLists, and a movie detail response fills one
 * MediaItem. For series, parseSeriesInfo builds a season table keyed by season number. It then
 * hands the episodes to the two parseJSONArrayForSeries overloads, which attach each episode to
 * its season entry, and finally prunes the seasons and may regroup them. The methods catch and
 * print their own exceptions, so callers get whatever was built before a failure instead of an
 * exception.
 */
package app.iptv.data;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.categories.R;

/**
 * Holds only static methods and no state; results go to return values, the passed-in seasons
 * table, a Domain, or static AppConfig fields.
 */
public class MediaJsonParser {

    /**
     * Parses a JSON array of category objects into MediaItems in response order, then puts a
     * synthetic "All" entry with id "-1" and parent -1 at the front. If the text is not a JSON
     * array or an entry lacks a field, the exception is printed. The list then holds only the
     * entries added before the failure, without "All", because that entry is added after the loop.
     */
    public static LinkedList<MediaItem> parseCategoryInfo(String input) {
        LinkedList<MediaItem> parsed = new LinkedList<MediaItem>();

        try {
            JSONArray response = new JSONArray(input);
            for (int i = 0; i < response.length(); i++) {
                MediaItem m = new MediaItem();

                m.setIdStr(response.getJSONObject(i).getString("category_id"));
                m.setName(response.getJSONObject(i).getString("category_name"));
                m.setParentId(response.getJSONObject(i).getInt("parent_id"));
                m.setVisible(true);

                parsed.addLast(m);
            }

            //Add "All" to the list
            MediaItem m = new MediaItem();
            m.setIdStr("-1");
            m.setName("All");
            m.setParentId(-1);
            parsed.addFirst(m);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }


    /**
     * Attaches episodes to the season entries in seasons. items is either an array of per-season
     * arrays or itself a flat array of episode objects. When items.getJSONArray(j) fails, the
     * whole of items is taken as the episode list, walked once, and the method returns. Each
     * episode is filed under seasons.get of its "season" value, with the "-1" entry as fallback,
     * so seasons should hold "-1" before the call. Any failure, such as a missing "id", stops all
     * remaining parsing.
     */
    public static void parseJSONArrayForSeries(JSONArray items, Hashtable seasons, MediaItem m) {
        try {
            // notArray marks the flat layout so the outer loop stops after one pass over items
            // rather than walking it again for each j.
            boolean notArray = false;
            JSONObject info = null;
            JSONArray infoArray = null;
            JSONArray ja = null;
            for (int j = 0; j < items.length(); j++) {
                try {
                    ja = items.getJSONArray(j);
                } catch (Exception e) {
                    ja = items;
                    notArray = true;
                }

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject json = ja.getJSONObject(i);
                    MediaItem episode = new MediaItem();
                    episode.setDomain(m.getDomain());

                    episode.setIdStr(json.getString("id"));
                    episode.setTitle(json.getString("title"));
                    // episode_num is stored as the description first; an info "plot" further down
                    // overwrites it.
                    episode.setDescription(json.getString("episode_num"));
                    episode.setExtension(json.getString("container_extension"));
                    // The season number is kept in the seriesName field, and that field is the key
                    // used below to find the season entry.
                    episode.setSeriesName(json.getString("season"));
                    try {
                        info = json.getJSONObject("info");
                    } catch (Exception e) {
                        //This header might come down as an array occasionally.  We will catch it here.
                        infoArray = json.getJSONArray("info");
                        // info outlives each loop pass, so clearing it here keeps an earlier
                        // episode's info object from being applied to this one; if "info" is
                        // neither an object nor an array, the exception reaches the outer catch.
                        info = null;
                    }
                    if (info != null) {
                        if (info.has("movie_image")) {
                            episode.setSmallImage(info.getString("movie_image"));
                        }
                        if (info.has("releaseDate")) {
                            episode.setAddedDate(info.getString("releaseDate"));
                        }
                        if (info.has("plot")) {
                            episode.setDescription(info.getString("plot"));
                        }
                        if (info.has("duration")) {
                            episode.setLength(info.getString("duration"));
                        }
                        // When both duration and episode_run_time are present, episode_run_time
                        // wins because it is set last.
                        if (info.has("episode_run_time")) {
                            episode.setLength(info.getString("episode_run_time"));
                        }
                    } else {
                        // Every object in the array is applied in order, so a key in a later
                        // element overrides the same key from an earlier one.
                        for (int x = 0; x < infoArray.length(); x++) {
                            JSONObject json2 = infoArray.getJSONObject(x);
                            if (json2 != null) {
                                if (json2.has("movie_image")) {
                                    episode.setSmallImage(json2.getString("movie_image"));
                                }
                                if (json2.has("releaseDate")) {
                                    episode.setAddedDate(json2.getString("releaseDate"));
                                }
                                if (json2.has("plot")) {
                                    episode.setDescription(json2.getString("plot"));
                                }
                                if (json2.has("duration")) {
                                    episode.setLength(json2.getString("duration"));
                                }
                                if (json2.has("episode_run_time")) {
                                    episode.setLength(json2.getString("episode_run_time"));
                                }
                            }
                        }
                    }

                    //Seasons are keyed by their "description" from the season list; "-1" is the fallback
                    MediaItem season = (MediaItem) seasons.get(episode.getSeriesName());
                    // Example: an episode whose season is "3", when the season list had no
                    // season_number "3", lands in the "View All" entry keyed "-1".
                    if (season == null) {
                        season = (MediaItem) seasons.get("-1");
                    }
                    season.addSubItem(episode);
                }
                if (notArray) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles episodes sent as an object with one array per key, passing each value to the
     * JSONArray overload. Each value is a flat list of episode objects, so that overload takes its
     * single-pass path. The key itself does not choose the season; each episode's own "season"
     * field does.
     */
    public static void parseJSONArrayForSeries(JSONObject items, Hashtable seasons, MediaItem m) {
        try {
            //parse the episode array stored under each key
            Iterator iterator = items.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // If a key's value is not an array, the JSONException ends the loop, so the
                // episodes under later keys are not attached.
                JSONArray ja = items.getJSONArray(key);
                parseJSONArrayForSeries(ja, seasons, m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses a JSON array of stream entries into MediaItems in order. All seven fields are
     * required. A missing key, or a category_id that is not an integer string, stops the loop and
     * returns only the entries parsed so far.
     */
    public static LinkedList<MediaItem> parseMediaHighLevelInfo(String input) {
        LinkedList<MediaItem> parsed = new LinkedList<MediaItem>();

        try {
            JSONArray response = new JSONArray(input);
            for (int i = 0; i < response.length(); i++) {
                MediaItem m = new MediaItem();

                m.setName(response.getJSONObject(i).getString("name"));
                m.setIdStr(response.getJSONObject(i).getString("stream_id"));
                m.setSmallImage(response.getJSONObject(i).getString("stream_icon"));
                m.setRating(response.getJSONObject(i).getString("rating"));
                m.setExtension(response.getJSONObject(i).getString("container_extension"));
                // category_id arrives as a string and is parsed; for example, "12" gives parent id
                // 12.
                m.setParentId(Integer.parseInt(response.getJSONObject(i).getString("category_id")));
                m.setAddedDate(response.getJSONObject(i).getString("added"));

                parsed.addLast(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }


    /**
     * Builds one MediaItem from a detail object with "info" and "movie_data" sections. Info keys
     * are optional and checked with has(). movie_data must have stream_id and container_extension.
     * On any exception the raw input is logged under "Exception on JSON", and the partly filled
     * item is still returned.
     */
    public static MediaItem parseMediaItemDetail(String input) {
        MediaItem m = new MediaItem();

        try {
            JSONObject response = new JSONObject(input);

            JSONObject info = response.getJSONObject("info");

            if (info.has("name")) {
                m.setName(info.getString("name"));
            }

            if (info.has("movie_image")) {
                m.setSmallImage(info.getString("movie_image"));
            }

            if (info.has("releasedate")) {
                m.setStartDateTime(info.getString("releasedate"));
            }

            if (info.has("director")) {
                m.setDirector(info.getString("director"));
            }
            if (info.has("actors")) { //Sometimes it is "actors" and sometimes it is "cast"
                m.setActors(info.getString("actors"));
            } else if (info.has("cast")) {
                m.setActors(info.getString("cast"));
            }

            if (info.has("description")) {
                m.setDescription(info.getString("description"));
            }
            // plot is applied after description, so plot wins when both are present.
            if (info.has("plot")) {
                m.setDescription(info.getString("plot"));
            }

            if (info.has("mpaa_rating")) {
                m.setRating(info.getString("mpaa_rating"));
            }
            // rating is used only when mpaa_rating was absent or empty; for example, mpaa_rating
            // "" and rating "7.1" give "7.1".
            if ((m.getRating() == null || m.getRating().length() == 0) && info.has("rating")) {
                m.setRating(info.getString("rating"));
            }

            // Genre here is one string wrapped in a single-element list, unlike
            // parseSeriesHeaders, which splits genres on commas.
            if (info.has("Genre")) {
                LinkedList<String> genres = new LinkedList<String>();
                genres.add(info.getString("Genre"));
                m.setGenres(genres);
            }

            if (info.has("backdrop_path")) {
                m.setLargeImage(info.getString("backdrop_path"));
            }
            if (info.has("duration")) {
                m.setLength(info.getString("duration"));
            }


            JSONObject movie_data = response.getJSONObject("movie_data");
            m.setIdStr(movie_data.getString("stream_id"));
            // The name from movie_data is a fallback, used only when no name was taken from info.
            if (m.getName() == null && movie_data.has("name")) {
                m.setName(movie_data.getString("name"));
            }
            m.setExtension(movie_data.getString("container_extension"));

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Exception on JSON", input);
        }

        return m;
    }


    /**
     * Applies a remote settings object to static AppConfig fields: the version, the premium flag,
     * the numbered domain list, the background colour, and the background image and logo URLs.
     * PREMIUM and DOMAINS are reset before reading, so values from an earlier call do not survive.
     * An image or logo key that is missing sets its field to null.
     */
    public static void parseRemoteServerSettings(String input, Context context) {
        try {
            JSONObject response = new JSONObject(input);
            // gitLink is the R.string.domain value with "/api/venomeso.json" removed. Its length,
            // startLink, is later used to cut that many leading characters off the image and logo
            // paths.
            String gitLink = context.getString(R.string.domain).replace("/api/venomeso.json", "");
            int startLink = gitLink.length();
            if (response.has("version")) {
                AppConfig.DATA_VERSION = response.getString("version");
            }

            AppConfig.PREMIUM = false;
            // Only the exact string "true" enables premium; any other value, or a missing key,
            // leaves it false.
            if (response.has("premium") && response.getString("premium").equals("true")) {
                AppConfig.PREMIUM = true;
            }

            AppConfig.DOMAINS = new LinkedList<Domain>();

            // Domains are read as domain1, domain2 and so on, each with matching domainNname and
            // domainNm3u8 keys. The loop stops at the first missing or blank domainN, so with
            // domain1 and domain3 only domain1 is kept. domainNm3u8 must be an int: 1 becomes
            // "true" and anything else "false".
            int count = 1;
            String url = null;
            while (response.has(String.format("domain%s", count))) {
                url = response.getString(String.format("domain%s", count));
                if (url != null && url.trim().length() > 0) {
                    Domain domain = new Domain();
                    domain.setName(response.getString(String.format("domain%sname", count)));
                    domain.setUrl(response.getString(String.format("domain%s", count)));
                    domain.setM3u8(response.getInt(String.format("domain%sm3u8", count)) == 1 ? "true" : "false");
                    AppConfig.DOMAINS.addLast(domain);
                    count++;
                } else {
                    break;
                }
            }

            if (response.has("backgroundcolour")) {
                AppConfig.BACKGROUNDCOLOR = response.getString("backgroundcolour");
            }

            if (response.has("backgroundimage")) {
                AppConfig.BACKGROUNDIMAGE = response.getString("backgroundimage");
                if (AppConfig.BACKGROUNDIMAGE != null && AppConfig.BACKGROUNDIMAGE.trim().length() > 0) {
                    AppConfig.BACKGROUNDIMAGE = AppConfig.BACKGROUNDIMAGE.replace(" ", "%20");
                    // Spaces are encoded as %20 first, and then the first startLink characters are
                    // replaced by gitLink, which rebases the path onto the configured base.
                    // Because the cut happens after encoding, startLink counts encoded characters.
                    // A value shorter than startLink makes substring throw, which ends the method.
                    AppConfig.BACKGROUNDIMAGE = gitLink + AppConfig.BACKGROUNDIMAGE.substring(startLink);
                }
            } else {
                AppConfig.BACKGROUNDIMAGE = null;
            }

            if (response.has("logo")) {
                AppConfig.LOGO = response.getString("logo");
                if (AppConfig.LOGO != null && AppConfig.LOGO.trim().length() > 0) {
                    AppConfig.LOGO = AppConfig.LOGO.replace(" ", "%20");
                    AppConfig.LOGO = gitLink + AppConfig.LOGO.substring(startLink);
                }
            } else {
                AppConfig.LOGO = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses a JSON array of series summaries into MediaItems. Every field except category_id is
     * required, and a missing one ends the loop and returns the series parsed so far.
     */
    public static LinkedList<MediaItem> parseSeriesHeaders(String input) {
        LinkedList<MediaItem> parsed = new LinkedList<MediaItem>();

        try {
            JSONArray response = new JSONArray(input);
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonData = response.getJSONObject(i);

                MediaItem m = new MediaItem();
                m.setName(jsonData.getString("name"));
                m.setIdStr(jsonData.getString("series_id"));
                m.setSmallImage(jsonData.getString("cover"));
                m.setDescription(jsonData.getString("plot"));
                m.setDirector(jsonData.getString("director"));
                // The split keeps spaces; for example, "Drama, Comedy" becomes "Drama" and "
                // Comedy".
                String[] genres = jsonData.getString("genre").split(",");
                LinkedList<String> genreList = new LinkedList<String>();
                for (String genre : genres) {
                    genreList.addLast(genre);
                }
                m.setGenres(genreList);
                m.setAddedDate(jsonData.getString("releaseDate"));
                m.setRating(jsonData.getString("rating"));
                m.setLargeImage(jsonData.getString("backdrop_path"));
                // A category_id that is missing or not an int does not drop the series.
                try {
                    m.setParentId(jsonData.getInt("category_id"));
                } catch (Exception e) {
                    //unable to locate, fall back to -200
                    m.setParentId(-200);
                }
                m.setActors(jsonData.getString("cast"));

                parsed.addLast(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }


    /**
     * Builds the season list for series: a "View All" entry keyed "-1" comes first, then one entry
     * per season keyed by its season_number, which is stored in the description. The episodes,
     * sent as an array or as a keyed object, are attached through parseJSONArrayForSeries using
     * the shared seasonsList table. Afterwards "View All" is dropped if it received no episodes,
     * and any entry whose subItems is null is removed. If only "View All" remains, its episodes
     * are split into generated seasons.
     */
    public static LinkedList<MediaItem> parseSeriesInfo(String input, MediaItem series) {
        LinkedList<MediaItem> parsed = new LinkedList<MediaItem>();

        try {
            JSONObject response = new JSONObject(input);
            JSONArray seasons = null;

            // A missing seasons array is treated as empty, so every episode falls back into "View
            // All".
            try {
                seasons = response.getJSONArray("seasons");
            } catch (Exception e) {
                seasons = new JSONArray();
            }


            Hashtable seasonsList = new Hashtable();
            MediaItem all = new MediaItem();
            all.setDescription("-1"); //Note that season number is set as description
            all.setName("View All");
            seasonsList.put(all.getDescription(), all);
            parsed.addFirst(all);

            for (int i = 0; i < seasons.length(); i++) {
                MediaItem m = new MediaItem();
                m.setDomain(series.getDomain());
                m.setName(seasons.getJSONObject(i).getString("name"));
                if (seasons.getJSONObject(i).has("air_date")) {
                    m.setAddedDate(seasons.getJSONObject(i).getString("air_date"));
                } else if(seasons.getJSONObject(i).has("air_Date")){
                    m.setAddedDate(seasons.getJSONObject(i).getString("air_Date"));
                }
                m.setSubCount(seasons.getJSONObject(i).getString("episode_count"));
                m.setDescription(seasons.getJSONObject(i).getString("season_number"));
                m.setSmallImage(seasons.getJSONObject(i).getString("cover"));

                // Without an "id" key, the season keeps the item's default id.
                if (seasons.getJSONObject(i).has("id")) {
                    m.setId(seasons.getJSONObject(i).getInt("id"));
                }

                // A repeated season_number replaces the earlier table entry, so episodes attach
                // only to the later season.
                seasonsList.put(m.getDescription(), m);
                parsed.addLast(m);
            }

            // The array form is tried first. If episodes is not an array, getJSONArray throws and
            // the object form is used instead; if it is neither, the second call throws to the
            // outer catch.
            try {
                parseJSONArrayForSeries(response.getJSONArray("episodes"), seasonsList, series);
            } catch (Exception e) {
                parseJSONArrayForSeries(response.getJSONObject("episodes"), seasonsList, series);
            }

            // This relies on "View All" still being at index 0, where addFirst put it.
            MediaItem m = parsed.get(0);
            if (m.getSubItems() == null || m.getSubItems().size() == 0) {
                parsed.removeFirst();
            }

            // Entries are collected first and removed after the loop, because removing from a
            // LinkedList during a for-each over it throws ConcurrentModificationException.
            LinkedList<MediaItem> delete = new LinkedList<MediaItem>();
            for (MediaItem me : parsed) {
                if (me.getSubItems() == null) {
                    delete.add(me);
                }
            }

            for (MediaItem me : delete) {
                parsed.remove(me);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //If only one item is left, regroup its episodes into seasons by their season
        try {
            // Runs of consecutive episodes with equal seasons become generated seasons named
            // like "Season 1<<GEN". Episodes are not sorted, so seasons 1, 1, 2, 1 produce
            // three groups. The original single entry at index 0 is then removed.
            if (parsed.size() == 1) {
                MediaItem m = parsed.getFirst();
                // "View All" is the entry whose description is "-1".
                if ("-1".equals(m.getDescription())) {
                    MediaItem curSeason = null;
                    String curSeasonId = null;
                    Iterator<MediaItem> iter = m.getSubItems().iterator();
                    while (iter.hasNext()) {
                        MediaItem ms = iter.next();
                        if (curSeasonId == null) {
                            curSeasonId = ms.getSeriesName();
                            curSeason = new MediaItem();
                            curSeason.setDescription(curSeasonId);
                            curSeason.setName(String.format("Season %1$s<<GEN", curSeasonId));
                        } else if (curSeasonId != null && !curSeasonId.equals(ms.getSeriesName())) {
                            parsed.addLast(curSeason);

                            curSeasonId = ms.getSeriesName();
                            curSeason = new MediaItem();
                            curSeason.setDescription(curSeasonId);
                            curSeason.setName(String.format("Season %1$s<<GEN", curSeasonId));
                        }

                        curSeason.addSubItem(ms);
                    }

                    // The last open group is added after the loop, and remove(0) then drops "View
                    // All", leaving only the generated seasons.
                    parsed.addLast(curSeason);
                    parsed.remove(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parsed;
    }

    /**
     * Fills domain from an account response. auth is always stored first, and when it is "0" the
     * method returns straight away, leaving the other account and server fields unchanged.
     * Otherwise the user_info and server_info fields are copied as strings. A missing key stops
     * the copying at that point and logs the raw input under "ExceptionJSON".
     */
    public static void parseUserInfo(String input, Domain domain) {
        try {
            JSONObject response = new JSONObject(input);

            JSONObject user_info = response.getJSONObject("user_info");

            domain.setAuth(user_info.getString("auth"));

            if (domain.getAuth().equals("0")) {
                return;
            }

            domain.setMaxConnections(user_info.getString("max_connections"));
            domain.setExpDate(user_info.getString("exp_date"));
            domain.setStatus(user_info.getString("status"));
            domain.setActiveConnections(user_info.getString("active_cons"));
            domain.setAllowedOutputFormats(user_info.getString("allowed_output_formats"));

            JSONObject server_info = response.getJSONObject("server_info");

            domain.setReturnedURL(server_info.getString("url"));
            domain.setPort(server_info.getString("port"));
            domain.setHttpsPort(server_info.getString("https_port"));
            domain.setProtocol(server_info.getString("server_protocol"));
            domain.setRtmpPort(server_info.getString("rtmp_port"));
        } catch (Exception e) {
            Log.d("ExceptionJSON", input);
            e.printStackTrace();
        }
    }

}
