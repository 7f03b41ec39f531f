/*
 * Keeps everything in one portal.db file with four tables. Every public call opens the file,
 * creates any missing table, does its work and closes it, so an instance holds only the folder
 * path and no connection. Methods that take a given database reuse it and leave it open, which
 * lets grabWatchedFlags run many lookups on one connection. Domains are replaced as a whole, while
 * category and item rows are only inserted until wipeCategories or wipeMediaItems clears them.
 * Watched marks live in the config table, and item queries join them in by key.
 */
package app.iptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.LinkedList;

/**
 * The app's SQLite store: the domains with the user's values, config items (settings, load time,
 * watched marks and resume positions), and the categories and media items of the selected
 * portals. Each call opens the database in the folder that setThePath names, else in
 * AppConfig.DBPath, and closes it again. A null db argument means the store opens its own.
 */
public class ConfigStore {
    private static final String DB_NAME = "portal.db";
    /**
     * Same order as CREATE; recreateAllTables drops tables by these names.
     */
    private static final String[] TABLES = {"domains", "config", "categories", "mediaitems"};
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS domains (name TEXT, url TEXT, m3u8 TEXT, username TEXT, password TEXT, auth TEXT,"
                    + " validate INTEGER, maxconnections TEXT, expdate TEXT, status TEXT, activeconnections TEXT,"
                    + " allowedoutputformats TEXT, returnedurl TEXT, port TEXT, httpsport TEXT, protocol TEXT, rtmpport TEXT)",
            "CREATE TABLE IF NOT EXISTS config (key TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE IF NOT EXISTS categories (id INTEGER, idstr TEXT, name TEXT, parentid INTEGER, domain TEXT, visible INTEGER)",
            "CREATE TABLE IF NOT EXISTS mediaitems (id INTEGER, idstr TEXT, name TEXT, smallimage TEXT, largeimage TEXT,"
                    + " rating TEXT, extension TEXT, parentid INTEGER, addeddate TEXT, description TEXT, director TEXT,"
                    + " actors TEXT, domain TEXT, type INTEGER)"};
    /** The key under which a watched mark is kept, as SeriesDetailAdapter writes it. */
    private static final String WATCHED_KEY = "'watched_' || m.id || '_' || m.parentid || '_' || m.domain";
    /**
     * This column order fixes the indexes that query reads: 0 for id through 13 for type, then 14
     * for the watched mark, which is "1" or null.
     */
    private static final String ITEM_COLUMNS = "m.id, m.idstr, m.name, m.smallimage, m.largeimage, m.rating, m.extension,"
            + " m.parentid, m.addeddate, m.description, m.director, m.actors, m.domain, m.type,"
            + " (SELECT value FROM config WHERE key = " + WATCHED_KEY + ") AS watched";

    /**
     * Null means AppConfig.DBPath is read at each open.
     */
    private String thePath = null;

    public void setThePath(String thePath) {
        this.thePath = thePath;
    }

    /**
     * Returns a given database unchanged. Otherwise it opens portal.db in the folder and runs
     * every CREATE IF NOT EXISTS, so any call makes a missing table.
     */
    private SQLiteDatabase open(SQLiteDatabase db) {
        if (db != null) {
            return db;
        }
        String folder = this.thePath != null ? this.thePath : AppConfig.DBPath;
        SQLiteDatabase opened = SQLiteDatabase.openOrCreateDatabase(new File(folder, DB_NAME), null);
        for (String create : CREATE) {
            opened.execSQL(create);
        }
        return opened;
    }

    /**
     * Closes only what open created; a database passed in stays the caller's to close.
     */
    private void close(SQLiteDatabase db, SQLiteDatabase given) {
        if (given == null) {
            db.close();
        }
    }

    /** With true the missing tables are made and the data kept; with false every table is remade empty. */
    public void recreateAllTables(boolean keepData) {
        // Opening already makes any missing tables, so with keepData true nothing more is done.
        SQLiteDatabase db = open(null);
        if (!keepData) {
            for (String table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            for (String create : CREATE) {
                db.execSQL(create);
            }
        }
        db.close();
    }

    public void storeDomains(LinkedList<Domain> domains) {
        SQLiteDatabase db = open(null);
        // The delete and all the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete("domains", null, null);
            for (Domain d : domains) {
                ContentValues values = new ContentValues();
                values.put("name", d.getName());
                values.put("url", d.getUrl());
                values.put("m3u8", d.getM3u8());
                values.put("username", d.getUserName());
                values.put("password", d.getPassword());
                values.put("auth", d.getAuth());
                values.put("validate", d.isValidate() ? 1 : 0);
                values.put("maxconnections", d.getMaxConnections());
                values.put("expdate", d.getExpDate());
                values.put("status", d.getStatus());
                values.put("activeconnections", d.getActiveConnections());
                values.put("allowedoutputformats", d.getAllowedOutputFormats());
                values.put("returnedurl", d.getReturnedURL());
                values.put("port", d.getPort());
                values.put("httpsport", d.getHttpsPort());
                values.put("protocol", d.getProtocol());
                values.put("rtmpport", d.getRtmpPort());
                db.insert("domains", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public LinkedList<Domain> getDomains() {
        LinkedList<Domain> domains = new LinkedList<Domain>();
        SQLiteDatabase db = open(null);
        Cursor c = db.rawQuery("SELECT name, url, m3u8, username, password, auth, validate, maxconnections, expdate, status,"
                + " activeconnections, allowedoutputformats, returnedurl, port, httpsport, protocol, rtmpport FROM domains", null);
        while (c.moveToNext()) {
            Domain d = new Domain();
            d.setName(c.getString(0));
            d.setUrl(c.getString(1));
            d.setM3u8(c.getString(2));
            d.setUserName(c.getString(3));
            d.setPassword(c.getString(4));
            d.setAuth(c.getString(5));
            // validate is stored as 1 or 0, so only 1 reads back as true.
            d.setValidate(c.getInt(6) == 1);
            d.setMaxConnections(c.getString(7));
            d.setExpDate(c.getString(8));
            d.setStatus(c.getString(9));
            d.setActiveConnections(c.getString(10));
            d.setAllowedOutputFormats(c.getString(11));
            d.setReturnedURL(c.getString(12));
            d.setPort(c.getString(13));
            d.setHttpsPort(c.getString(14));
            d.setProtocol(c.getString(15));
            d.setRtmpPort(c.getString(16));
            domains.addLast(d);
        }
        c.close();
        db.close();
        return domains;
    }

    public void storeConfigItem(String key, String value, SQLiteDatabase given) {
        SQLiteDatabase db = open(given);
        // key is the primary key, so INSERT OR REPLACE overwrites any existing value.
        db.execSQL("INSERT OR REPLACE INTO config (key, value) VALUES (?, ?)", new Object[]{key, value});
        close(db, given);
    }

    /** The stored value, or null when there is none. */
    public String retrieveConfigItem(String key, SQLiteDatabase given) {
        SQLiteDatabase db = open(given);
        Cursor c = db.rawQuery("SELECT value FROM config WHERE key = ?", new String[]{key});
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        close(db, given);
        return value;
    }

    public void removeConfigItem(String key, SQLiteDatabase given) {
        SQLiteDatabase db = open(given);
        db.delete("config", "key = ?", new String[]{key});
        close(db, given);
    }

    public void storeCategories(LinkedList<MediaItem> categories, Domain domain) {
        // Rows are only added, so storing a domain's categories twice keeps each one twice. The
        // domain column takes the domain argument's url, not the item's own domain.
        SQLiteDatabase db = open(null);
        db.beginTransaction();
        try {
            for (MediaItem m : categories) {
                ContentValues values = new ContentValues();
                values.put("id", m.getId());
                values.put("idstr", m.getIdStr());
                values.put("name", m.getName());
                values.put("parentid", m.getParentId());
                values.put("domain", domain.getUrl());
                values.put("visible", m.isVisible() ? 1 : 0);
                db.insert("categories", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public LinkedList<MediaItem> retrieveCategoriesAll() {
        return retrieveCategories(0);
    }

    /**
     * For 2 (movies) or 4 (series): the categories holding items of that type, each with the
     * type as typeId and its item count as subCount ("All" counts every item of the type). For 0:
     * every stored category.
     */
    public LinkedList<MediaItem> retrieveCategories(int type) {
        LinkedList<MediaItem> categories = new LinkedList<MediaItem>();
        SQLiteDatabase db = open(null);
        Cursor c;
        if (type == 0) {
            c = db.rawQuery("SELECT id, idstr, name, parentid, domain, visible, NULL FROM categories", null);
        } else {
            // DISTINCT folds duplicate category rows before the join. Category id -1 joins every
            // item of the type in its domain; other categories join only items whose parentid
            // matches, and a category with no items drops out. For example, 3 items under category
            // 5 and 2 under category 7 give counts of 3, 2 and 5, the last for the -1 row.
            c = db.rawQuery("SELECT c.id, c.idstr, c.name, c.parentid, c.domain, c.visible, COUNT(*)"
                    + " FROM (SELECT DISTINCT id, idstr, name, parentid, domain, visible FROM categories) c"
                    + " JOIN mediaitems m ON m.domain = c.domain AND m.type = ? AND (c.id = -1 OR m.parentid = c.id)"
                    + " GROUP BY c.domain, c.id, c.name", new String[]{String.valueOf(type)});
        }
        while (c.moveToNext()) {
            MediaItem m = new MediaItem();
            m.setIdStr(c.getString(1));
            m.setId(c.getInt(0));
            m.setName(c.getString(2));
            m.setParentId(c.getInt(3));
            m.setDomain(c.getString(4));
            m.setVisible(c.getInt(5) == 1);
            // COUNT(*) is read as text, for example "5"; for type 0 the selected NULL gives null.
            m.setSubCount(c.getString(6));
            // typeId is the requested type, so it is 0 when all categories are read.
            m.setTypeId(type);
            categories.addLast(m);
        }
        c.close();
        db.close();
        return categories;
    }

    public void updateCategory(MediaItem category) {
        SQLiteDatabase db = open(null);
        // Matches on id and domain, so every duplicate row of the category changes together.
        db.execSQL("UPDATE categories SET visible = ? WHERE id = ? AND domain = ?",
                new Object[]{category.isVisible() ? 1 : 0, category.getId(), category.getDomain()});
        db.close();
    }

    public void wipeCategories() {
        SQLiteDatabase db = open(null);
        db.delete("categories", null, null);
        db.close();
    }

    public void wipeMediaItems() {
        SQLiteDatabase db = open(null);
        db.delete("mediaitems", null, null);
        db.close();
    }

    /**
     * As in storeCategories, rows are only added. Domain and type come from the arguments, not
     * from the items.
     */
    public void storeMediaItems(LinkedList<MediaItem> mediaItems, Domain domain, int type) {
        SQLiteDatabase db = open(null);
        db.beginTransaction();
        try {
            for (MediaItem m : mediaItems) {
                ContentValues values = new ContentValues();
                values.put("id", m.getId());
                values.put("idstr", m.getIdStr());
                values.put("name", m.getName());
                values.put("smallimage", m.getSmallImage());
                values.put("largeimage", m.getLargeImage());
                values.put("rating", m.getRating());
                values.put("extension", m.getExtension());
                values.put("parentid", m.getParentId());
                values.put("addeddate", m.getAddedDate());
                values.put("description", m.getDescription());
                values.put("director", m.getDirector());
                values.put("actors", m.getActors());
                values.put("domain", domain.getUrl());
                values.put("type", type);
                db.insert("mediaitems", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /** Items of the type in the categories of that name ("All": every category) of the domains. */
    public LinkedList<MediaItem> retrieveMediaItems(int type, String categoryName, LinkedList<String> domains) {
        return queryMediaItems(type, categoryName, domains, false);
    }

    /** As retrieveMediaItems, with only the fields a grid tile needs. */
    public LinkedList<MediaItem> retrieveSmallMediaItems(int type, String categoryName, LinkedList<String> domains) {
        return queryMediaItems(type, categoryName, domains, true);
    }

    private LinkedList<MediaItem> queryMediaItems(int type, String categoryName, LinkedList<String> domains, boolean small) {
        LinkedList<String> args = new LinkedList<String>();
        args.add(String.valueOf(type));
        // Arguments are added in the same order as the question marks. For type 2, domains [a, b]
        // and category "News", the args are ["2", "a", "b", "News"].
        String where = "m.type = ? AND m.domain IN (" + placeholders(domains, args) + ")";
        if (!"All".equals(categoryName)) {
            where += " AND EXISTS (SELECT 1 FROM categories c WHERE c.domain = m.domain AND c.id = m.parentid AND c.name = ?)";
            args.add(categoryName);
        }
        return query(where, args, small);
    }

    /** Items of the domains whose name holds the text, ignoring case; type -1 takes any type. */
    public LinkedList<MediaItem> retrieveMediaItemsSearch(LinkedList<String> domains, String query, int type) {
        LinkedList<String> args = new LinkedList<String>();
        // The domain values go into args before the search text, matching the order of the
        // question marks.
        String where = "m.domain IN (" + placeholders(domains, args) + ") AND instr(lower(m.name), lower(?)) > 0";
        // A null query is sent as empty text.
        args.add(query == null ? "" : query);
        if (type != -1) {
            where += " AND m.type = ?";
            args.add(String.valueOf(type));
        }
        return query(where, args, false);
    }

    public MediaItem retrieveMediaItem(int id, Context context) {
        LinkedList<String> args = new LinkedList<String>();
        args.add(String.valueOf(id));
        // Matches on id alone, across domains and types. The first row in insertion order is
        // returned, or null when none matches.
        LinkedList<MediaItem> items = query("m.id = ?", args, false);
        return items.isEmpty() ? null : items.getFirst();
    }

    private String placeholders(LinkedList<String> values, LinkedList<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // Adds one ? per value, separated by commas, and appends each value to args; three
            // domains give "?, ?, ?".
            sb.append(sb.length() > 0 ? ", ?" : "?");
            args.add(value);
        }
        return sb.toString();
    }

    private LinkedList<MediaItem> query(String where, LinkedList<String> args, boolean small) {
        LinkedList<MediaItem> items = new LinkedList<MediaItem>();
        SQLiteDatabase db = open(null);
        // ORDER BY rowid returns items in the order they were stored.
        Cursor c = db.rawQuery("SELECT " + ITEM_COLUMNS + " FROM mediaitems m WHERE " + where + " ORDER BY m.rowid",
                args.toArray(new String[0]));
        while (c.moveToNext()) {
            // Small reads build ParcelableMediaItem objects and skip the long text columns.
            MediaItem m = small ? new ParcelableMediaItem() : new MediaItem();
            m.setIdStr(c.getString(1));
            m.setId(c.getInt(0));
            m.setName(c.getString(2));
            m.setSmallImage(c.getString(3));
            m.setParentId(c.getInt(7));
            m.setDomain(c.getString(12));
            m.setTypeId(c.getInt(13));
            // The watched subquery gives "1" when a mark with that value exists, and null
            // otherwise, which reads as false.
            m.setWatched("1".equals(c.getString(14)));
            if (!small) {
                m.setLargeImage(c.getString(4));
                m.setRating(c.getString(5));
                m.setExtension(c.getString(6));
                m.setAddedDate(c.getString(8));
                m.setDescription(c.getString(9));
                m.setDirector(c.getString(10));
                m.setActors(c.getString(11));
            }
            items.addLast(m);
        }
        c.close();
        db.close();
        return items;
    }

    /** Keeps a movie's watched mark under the key that episodes use too. */
    public void updateWatchedMediaItem(MediaItem mediaItem) {
        // A watched item stores "1". Unwatching deletes the row instead, so the item query's
        // subquery then gives null.
        String key = watchedKey(mediaItem);
        if (mediaItem.isWatched()) {
            storeConfigItem(key, "1", null);
        } else {
            removeConfigItem(key, null);
        }
    }

    /** Sets the watched flag of each episode of the given seasons from its stored mark. */
    public void grabWatchedFlags(LinkedList seasons) {
        // One connection serves every lookup; retrieveConfigItem leaves it open because it was
        // passed in.
        SQLiteDatabase db = open(null);
        for (Object season : seasons) {
            // Each element of the raw list must be a MediaItem season, or this cast throws.
            LinkedList<MediaItem> episodes = ((MediaItem) season).getSubItems();
            if (episodes == null) {
                continue;
            }
            for (MediaItem episode : episodes) {
                episode.setWatched("1".equals(retrieveConfigItem(watchedKey(episode), db)));
            }
        }
        db.close();
    }

    private static String watchedKey(MediaItem m) {
        // Gives the same text that WATCHED_KEY builds in SQL: id 12, parent 3 and domain "d" give
        // "watched_12_3_d". The two must stay equal, or stored marks are not found.
        return String.format("watched_%s_%s_%s", m.getId(), m.getParentId(), m.getDomain());
    }
}
