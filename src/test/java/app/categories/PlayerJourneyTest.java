/*
 * Covers playback and the settings screens under Robolectric against the stub portal. Tests log on
 * through AppDriver, open a movie or an episode, then follow the started intent into the VLC or
 * ExoPlayer activity and read private player fields by reflection. They check remote-key handling
 * and the settings dialog, and saving and resuming a position under a key built from the portal
 * URL and item id. They also check the players screen that stores the default player and hides
 * categories behind the parental password, the General Config switches, the database rebuild, the
 * update download, and handing streams to other apps. StubPortal.REQUESTS records each stream path
 * a player asks for, and static AppConfig fields such as DEFAULT_PLAYER are set directly.
 */
package app.categories;

import static app.categories.AppDriver.ALPHA;
import static app.categories.AppDriver.controller;
import static app.categories.AppDriver.follow;
import static app.categories.AppDriver.grid;
import static app.categories.AppDriver.lastToast;
import static app.categories.AppDriver.launch;
import static app.categories.AppDriver.logOn;
import static app.categories.AppDriver.openGrid;
import static app.categories.AppDriver.openMovie;
import static app.categories.AppDriver.openSeries;
import static app.categories.AppDriver.rowAt;
import static app.categories.AppDriver.startLogon;
import static app.categories.AppDriver.store;
import static app.categories.AppDriver.texts;
import static app.categories.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import app.iptv.categories.player.VlcPlayerActivity;
import app.iptv.categories.player.VodPlayActivity;
import app.iptv.data.AppConfig;
import app.player.dialog.AudioDelayDialog;
import app.player.dialog.VolumeDialog;
import stubportal.StubPortal;

/** The two players, the players screen, General Config, other apps. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJourneyTest {
    /**
     * The stored-position key for stream 101 on the 8766 portal: the portal URL and the stream id
     * joined by an underscore.
     */
    private static final String MOVIE_KEY = "http://localhost:8766_101";

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
    }

    /**
     * Reads the private mMediaPlayer and waits until it reports playing, so callers receive a
     * player that is past start-up.
     */
    private static MediaPlayer vlc(Activity player) {
        MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
        waitFor("playback", media::isPlaying);
        return media;
    }

    /**
     * Delivers a full press, down then up, through dispatchKeyEvent as a remote would; the Exo
     * test sends only the up event.
     */
    private static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call consumes one started
     * activity. The target is checked to be VlcPlayerActivity, and the player is built from that
     * exact intent so it gets the extras the app sent.
     */
    private static ActivityController<VlcPlayerActivity> followVlc(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VlcPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return controller(VlcPlayerActivity.class, intent);
    }

    @Test
    public void vlcPlaysTheMovieAndSavesWhereItStopped() {
        MediaItemDetailActivity detail = openMovie(logOn(ALPHA), "Action", 2, "Night Chase");
        // A plain click on the plot starts the default player, which the later followVlc call
        // expects to be VLC.
        detail.findViewById(R.id.mediaitem_detail_plot).performClick();
        ActivityController<VlcPlayerActivity> screen = followVlc(detail);
        VlcPlayerActivity player = screen.get();
        MediaPlayer media = vlc(player);
        // The stub saw the stream path with the account's user, password and stream id, so the URL
        // was built from the verified account.
        assertTrue(StubPortal.REQUESTS.contains("8766/movie/alpha/secret1/101.mp4"));

        // Up opens the volume dialog and left opens the audio-delay dialog, and after two left
        // presses the delay is -1 s. Play/pause, rewind and fast-forward then switch subtitles,
        // audio track and aspect ratio, each announced by a toast.
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VolumeDialog);
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioDelayDialog);
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("a step is a second, in the player's microseconds", -1000000, media.getAudioDelay());
        key(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("Subtitles changed to [Track 1]", lastToast());
        assertEquals(3, media.getSpuTrack());
        key(player, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals("Audio track [Track 2]", lastToast());
        key(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals("Aspect ratio [Default]", lastToast());

        // The controller's settings control opens the dialog; Apply sets the chosen ratio.
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // The media controller is a private field, and its settings control is found by its
        // visible text rather than by id.
        View controls = ReflectionHelpers.getField(player, "controller");
        ArrayList<View> settings = new ArrayList<>();
        controls.findViewsWithText(settings, "Settings", View.FIND_VIEWS_WITH_TEXT);
        settings.get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.aspect_ratio)).setSelection(2);
        // The delay list shows seconds, so the -1 s set by the keys appears as "-1". Item 23 with
        // Apply gives 2000000 µs, which is 2 s.
        Spinner delay = dialog.findViewById(R.id.audio_delay);
        assertEquals("-1", delay.getSelectedItem());
        delay.setSelection(23);
        dialog.findViewById(R.id.btn_apply).performClick();
        assertEquals("4:3", media.getAspectRatio());
        assertEquals("the list's delays are seconds", 2000000, media.getAudioDelay());

        // Advancing the shadow clock 70 s before destroy means the saved position must be at least
        // 70000 ms, and the check allows up to just under 100000.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(70));
        screen.pause().stop().destroy();
        long saved = Long.parseLong(store(detail).retrieveConfigItem(MOVIE_KEY, null));
        assertTrue("saved " + saved, saved >= 70000 && saved < 100000);

        // Back on the detail screen the position is offered, and Yes resumes from it.
        MediaItemDetailActivity again = launch(MediaItemDetailActivity.class, detail.getIntent());
        again.findViewById(R.id.mediaitem_detail_plot).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString().startsWith("Continue from [00:01:"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes only posts the start of playback, so the main looper must be idled before the next
        // started intent exists.
        shadowOf(again.getMainLooper()).idle();
        MediaPlayer resumed = vlc(followVlc(again).get());
        // The resumed player must be at or past the saved position, not at the start.
        assertTrue(resumed.getTime() >= saved);
    }

    @Test
    public void vlcPlaysAnEpisodeFromTheSeriesPath() {
        SeriesOverviewActivity overview = openSeries(logOn(ALPHA), "Crime", "River Station", 2);
        // Clicking the name in header row 1 opens the season screen, and the first episode's info
        // box starts VLC on the .mkv series stream.
        rowAt(overview.findViewById(R.id.seriesHeaderList), 1).findViewById(R.id.name).performClick();
        SeriesDetailActivity season = follow(overview, SeriesDetailActivity.class);
        rowAt(grid(season, R.id.seriesDetailList, 1), 0).findViewById(R.id.sd_text_InformationBox).performClick();
        vlc(followVlc(season).get());
        assertTrue(StubPortal.REQUESTS.contains("8766/series/alpha/secret1/3003.mkv"));
    }

    @Test
    public void exoPlaysFromTheChosenPositionAndSavesIt() {
        MediaItemDetailActivity detail = openMovie(logOn(ALPHA), "Action", 2, "Night Chase");
        // Seeding 65000 ms in the store makes the resume prompt appear without an earlier VLC run.
        // Setting Exo as default makes Yes start VodPlayActivity.
        store(detail).storeConfigItem(MOVIE_KEY, "65000", null);
        AppConfig.DEFAULT_PLAYER = AppConfig.CONFIG_PREFERRED_PLAYER_EXO;
        MediaItemDetailActivity again = launch(MediaItemDetailActivity.class, detail.getIntent());
        again.findViewById(R.id.mediaitem_detail_plot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(again.getMainLooper()).idle();
        Intent intent = shadowOf(again).getNextStartedActivity();
        assertEquals(VodPlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VodPlayActivity> screen = controller(VodPlayActivity.class, intent);
        // Exo starts its stream request without blocking, so the test waits for the stub to log
        // it.
        waitFor("the stream request", () -> StubPortal.REQUESTS.contains("8766/movie/alpha/secret1/101.mp4"));

        VodPlayActivity player = screen.get();
        // Only the key-up is sent here, and it is still enough to open the volume dialog.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VolumeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back from the home screen, the player goes on from where it was and keeps the screen on.
        SimpleExoPlayer exo = ReflectionHelpers.getField(player, "player");
        // After the seek, a full pause, stop, restart, start and resume cycle must keep the
        // position at 80000 and the keep-screen-on flag set.
        exo.seekTo(80000);
        screen.pause().stop().restart().start().resume();
        assertEquals(80000, ((SimpleExoPlayer) ReflectionHelpers.getField(player, "player")).getCurrentPosition());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Removing the key first means the "80000" read afterwards was written by destroy, not
        // left over from the 65000 seed.
        store(detail).removeConfigItem(MOVIE_KEY, null);
        screen.pause().stop().destroy();
        assertEquals("80000", store(detail).retrieveConfigItem(MOVIE_KEY, null));
    }

    @Test
    public void playersScreenStoresTheDefaultAndHidesCategories() {
        CategoriesActivity head = logOn(ALPHA);
        // Clicking the Exo option sets DEFAULT_PLAYER. The test then puts VLC back in memory and
        // restarts logon, and the stored choice returns as the same constant.
        PlayersConfigActivity players = launch(PlayersConfigActivity.class, new Intent(head, PlayersConfigActivity.class));
        players.findViewById(R.id.config_dp_exo).performClick();
        assertSame(AppConfig.CONFIG_PREFERRED_PLAYER_EXO, AppConfig.DEFAULT_PLAYER);
        AppConfig.DEFAULT_PLAYER = AppConfig.CONFIG_PREFERRED_PLAYER_VLC;
        startLogon();
        assertSame("the stored choice comes back at start", AppConfig.CONFIG_PREFERRED_PLAYER_EXO, AppConfig.DEFAULT_PLAYER);

        RecyclerView categories = grid(players, R.id.playersconfig_recyclerview, 3);
        // Category names on this screen carry the portal name in parentheses.
        assertEquals(Arrays.asList("(Alpha) Action", "(Alpha) Comedy", "(Alpha) Crime"), texts(categories, R.id.media_item_name));
        View comedy = rowAt(categories, 1).findViewById(R.id.media_item_name);
        comedy.performClick();
        // A second press before the list is laid out again is dropped.
        comedy.performClick();
        // Only Action and All remain, so Comedy is hidden and exactly one of the two clicks
        // counted.
        assertEquals(Arrays.asList("Action", "All"), texts(openGrid(head, 2).findViewById(R.id.categories_recyclerview), R.id.media_item_name));

        // With parental control on, a click first asks for the password.
        store(head).storeConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, "on", null);
        // A new screen is launched after storing the password so that it starts with parental
        // control on.
        store(head).storeConfigItem(AppConfig.CONFIG_KEY_PARENTAL_CONTROL_PASSWORD, "1234", null);
        PlayersConfigActivity locked = launch(PlayersConfigActivity.class, new Intent(head, PlayersConfigActivity.class));
        RecyclerView lockedList = grid(locked, R.id.playersconfig_recyclerview, 3);
        rowAt(lockedList, 1).findViewById(R.id.media_item_name).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.config_parent_pass3)).setText("1234");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(locked.getMainLooper()).idle();
        // The click that raised the prompt changed nothing. The next click, with no further
        // answer, brings Comedy back, listed after All.
        assertEquals("the asking click changes nothing", Arrays.asList("Action", "All"),
                texts(openGrid(head, 2).findViewById(R.id.categories_recyclerview), R.id.media_item_name));
        rowAt(lockedList, 1).findViewById(R.id.media_item_name).performClick();
        assertEquals(Arrays.asList("Action", "All", "Comedy"), texts(openGrid(head, 2).findViewById(R.id.categories_recyclerview), R.id.media_item_name));
    }

    @Test
    public void generalConfigSwitchesAndHardwareDecoding() {
        MediaItemDetailActivity detail = openMovie(logOn(ALPHA), "Action", 2, "Night Chase");
        ConfigurationSystemActivity config = launch(ConfigurationSystemActivity.class, new Intent(detail, ConfigurationSystemActivity.class));
        ((Switch) config.findViewById(R.id.configurationsystem_hwonoff)).setChecked(true);
        ((Switch) config.findViewById(R.id.configurationsystem_menucountsonoff)).setChecked(true);
        assertEquals("on", store(config).retrieveConfigItem(AppConfig.CONFIG_KEY_COUNTONMENU, null));

        detail.findViewById(R.id.mediaitem_detail_plot).performClick();
        MediaPlayer media = vlc(followVlc(detail).get());
        // The libVLC Media object's hwDecoderEnabled flag, read by reflection, shows that the
        // hardware switch reached the player.
        Object played = ReflectionHelpers.getField(media, "media");
        assertTrue("hardware decoding is on", (Boolean) ReflectionHelpers.getField(played, "hwDecoderEnabled"));

        Switch parental = config.findViewById(R.id.configurationsystem_parentalcontrol);
        // Turning parental control on asks for two matching passwords. A mismatch toasts and flips
        // the switch back, while a match keeps it on and stores "on".
        parental.setChecked(true);
        answer(new String[]{"12", "13"}, R.id.config_parent_pass1, R.id.config_parent_pass2);
        assertEquals("Passwords did not match", lastToast());
        assertFalse(parental.isChecked());
        parental.setChecked(true);
        answer(new String[]{"12", "12"}, R.id.config_parent_pass1, R.id.config_parent_pass2);
        assertTrue(parental.isChecked());
        assertEquals("on", store(config).retrieveConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, null));

        // Turning it off asks for the password once. A wrong one toasts and keeps the switch on;
        // the right one turns it off, stores "off" and removes the password.
        parental.setChecked(false);
        answer(new String[]{"99"}, R.id.config_parent_pass3);
        assertEquals("Incorrect password", lastToast());
        assertTrue(parental.isChecked());
        parental.setChecked(false);
        answer(new String[]{"12"}, R.id.config_parent_pass3);
        assertFalse(parental.isChecked());
        assertEquals("off", store(config).retrieveConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, null));
        assertNull(store(config).retrieveConfigItem(AppConfig.CONFIG_KEY_PARENTAL_CONTROL_PASSWORD, null));
    }

    /**
     * Fills the latest AlertDialog's fields from texts in order, so texts needs at least as many
     * entries as fields. It then presses the positive button and idles the main looper so posted
     * toasts and switch changes land before the caller asserts. With no fields it only confirms
     * the dialog.
     */
    private static void answer(String[] texts, int... fields) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void rebuildEmptiesTheDatabaseAndReturnsToLogon() {
        CategoriesActivity head = logOn(ALPHA);
        ConfigurationSystemActivity config = launch(ConfigurationSystemActivity.class, new Intent(head, ConfigurationSystemActivity.class));
        config.findViewById(R.id.config_rebuilddb_button).performClick();
        // The rebuild finishes without blocking; peek leaves the intent queued while the test
        // polls for LogonActivity.
        waitFor("the logon screen", () -> {
            Intent next = shadowOf(config).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LogonActivity.class.getName());
        });
        // Afterwards the store holds no categories under 0 and no domains.
        assertEquals(0, store(config).retrieveCategories(0).size());
        assertTrue(store(config).getDomains().isEmpty());
    }

    @Test
    public void updateDownloadsTheFileAndAsksToInstallIt() throws Exception {
        CategoriesActivity head = logOn(ALPHA);
        ConfigurationSystemActivity config = launch(ConfigurationSystemActivity.class, new Intent(head, ConfigurationSystemActivity.class));
        config.findViewById(R.id.config_reloadapp_button).performClick();
        // With no fields to fill, answer only confirms; this first attempt uses the current
        // STRINGS_APKLOC and ends in the error toast.
        answer(new String[0]);
        waitFor("the error toast", () -> "An error occured downloading the file or installing it".equals(lastToast()));

        // Pointing the location at the stub's update file on 8765 makes the second attempt
        // succeed.
        AppConfig.STRINGS_APKLOC = "http://localhost:8765/update/app-update.apk";
        config.findViewById(R.id.config_reloadapp_button).performClick();
        answer(new String[0]);
        waitFor("the install intent", () -> shadowOf(config).peekNextStartedActivity() != null);
        // The install intent is a VIEW of the package-archive type on a content URI from the app's
        // file provider. The downloaded file must match the stub's file byte for byte.
        Intent install = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("app.categories.fileprovider", install.getData().getAuthority());
        File saved = new File(config.getExternalFilesDir(null), "app-update.apk");
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/portal/data/update/app-update.apk").toPath()),
                Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void systemAndMxPlayersNeedAnAppThatTakesThem() {
        CategoriesActivity head = logOn(ALPHA);
        MediaItemDetailActivity detail = openMovie(head, "Action", 2, "Night Chase");
        // A long click opens the player choice. With no matching apps installed, the system option
        // and the MX option each only toast.
        detail.findViewById(R.id.mediaitem_detail_plot).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonsys).performClick();
        assertEquals("No viable player found.", lastToast());
        detail.findViewById(R.id.mediaitem_detail_plot).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonmx).performClick();
        assertEquals("Please install MXPlayer to use this option.", lastToast());

        // A viewer activity is registered whose filter takes VIEW and DEFAULT for http video;
        // addDataType throws a checked exception, hence the wrapper.
        ShadowPackageManager packages = shadowOf(detail.getPackageManager());
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Play");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter video = new IntentFilter(Intent.ACTION_VIEW);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        video.addDataScheme("http");
        try {
            video.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        packages.addIntentFilterForActivity(viewer, video);

        // As the default player, MX is asked with the stream and its type, which its filter needs.
        ComponentName mxFree = new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        packages.addActivityIfNotPresent(mxFree);
        packages.addIntentFilterForActivity(mxFree, video);
        // With MX as default, a plain click starts an intent aimed at the installed MX package and
        // carrying the stream URL.
        AppConfig.DEFAULT_PLAYER = AppConfig.CONFIG_PREFERRED_PLAYER_MX;
        detail.findViewById(R.id.mediaitem_detail_plot).performClick();
        Intent played = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.ad", played.getPackage());
        assertEquals("http://localhost:8766/movie/alpha/secret1/101.mp4", played.getDataString());
        // A second MX package is registered whose filter has no scheme or type.
        ComponentName mx = new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        packages.addActivityIfNotPresent(mx);
        IntentFilter anything = new IntentFilter(Intent.ACTION_VIEW);
        anything.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(mx, anything);

        detail.findViewById(R.id.mediaitem_detail_plot).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonsys).performClick();
        // Now that matching apps exist, the system option starts a chooser whose wrapped intent
        // carries the stream URL.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://localhost:8766/movie/alpha/secret1/101.mp4",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        detail.findViewById(R.id.mediaitem_detail_plot).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonmx).performClick();
        assertEquals("http://localhost:8766/movie/alpha/secret1/101.mp4", shadowOf(detail).getNextStartedActivity().getDataString());

        // The season screen offers the same choices, on the series path.
        SeriesOverviewActivity overview = openSeries(head, "Crime", "River Station", 2);
        rowAt(overview.findViewById(R.id.seriesHeaderList), 1).findViewById(R.id.name).performClick();
        SeriesDetailActivity season = follow(overview, SeriesDetailActivity.class);
        View episode = rowAt(grid(season, R.id.seriesDetailList, 1), 0).findViewById(R.id.sd_text_InformationBox);
        episode.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonmx).performClick();
        assertEquals("http://localhost:8766/series/alpha/secret1/3003.mkv", shadowOf(season).getNextStartedActivity().getDataString());
        // With the viewer and the first MX package removed, only a filter without data remains,
        // and it cannot match an http video intent, so the toast returns.
        packages.removeActivity(viewer);
        packages.removeActivity(mxFree);
        episode.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonsys).performClick();
        assertEquals("No viable player found.", lastToast());
    }
}
