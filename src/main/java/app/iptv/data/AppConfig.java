/*
 * Holds static, mutable values shared across screens. Nothing here loads or saves them, so each
 * reader depends on its writer having run first.
 */
package app.iptv.data;

import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Application-wide settings. The remote settings fill the domains, colours and images; the logon
 * screen fills the strings, the database folder and the shared Picasso instance.
 */
public class AppConfig {
    /**
     * Starts as an empty list, not null.
     */
    public static LinkedList<Domain> DOMAINS = new LinkedList<Domain>();
    /** Domain url to domain name, built once by the logon screen. */
    public static Hashtable<String, String> DOMAINSHASH = null;

    public static String BACKGROUNDCOLOR = "#FF1E1E2E";
    public static String BACKGROUNDIMAGE = null;
    public static String COLOR_HIGHLIGHT = "#FFFFD54F";
    public static String LOGO = null;
    public static String DATA_VERSION = null;
    public static boolean PREMIUM = false;

    /**
     * Folder holding portal.db, which ConfigStore uses when no path has been set on it.
     */
    public static String DBPath = null;
    public static Picasso picasso = null;

    public static String STRINGS_APP_NAME = null;
    public static String STRINGS_DOMAIN = null;
    public static String STRINGS_APKLOC = null;
    public static String STRINGS_DIALOG_TEXT = null;
    public static String STRINGS_DIALOG_YES = null;
    public static String STRINGS_DIALOG_NO = null;

    /**
     * Keys of rows in ConfigStore's config table.
     */
    public static final String CONFIG_KEY_LASTDATALOAD = "lastdataload";
    public static final String CONFIG_KEY_COUNTONMENU = "countonmenu";
    public static final String CONFIG_KEY_DEFAULTPLAYER = "defaultplayer";
    public static final String CONFIG_KEY_HWACCELLERATION = "hwaccelleration";
    public static final String CONFIG_KEY_PARENTALCONTROL = "parentalcontrol";
    public static final String CONFIG_KEY_PARENTAL_CONTROL_PASSWORD = "parentalcontrolpassword";

    /**
     * Values of the default player setting.
     */
    public static final String CONFIG_PREFERRED_PLAYER_VLC = "vlc";
    public static final String CONFIG_PREFERRED_PLAYER_EXO = "exo";
    public static final String CONFIG_PREFERRED_PLAYER_MX = "mx";

    /** One of the CONFIG_PREFERRED_PLAYER_* constants itself, as the click handlers compare by ==. */
    public static String DEFAULT_PLAYER = CONFIG_PREFERRED_PLAYER_VLC;
}
