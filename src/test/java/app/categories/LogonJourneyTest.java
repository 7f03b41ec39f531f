/*
 * Drives the logon screen end to end under Robolectric against the local stub portal, with each
 * test starting from AppDriver.reset(). Each test opens LogonActivity through startLogon and acts
 * on it with AppDriver helpers for portal rows, verification, key presses, toasts and the
 * persistent store. Verification gates both selecting an account and logging on, and a verified
 * choice must come back after a simulated restart. Logon must load only the selected portal's
 * categories, and Back must ask before the screen exits. The tests read and overwrite static
 * AppConfig fields directly, so those fields are state shared with the app.
 */
package app.categories;

import static app.categories.AppDriver.ALPHA;
import static app.categories.AppDriver.BETA;
import static app.categories.AppDriver.follow;
import static app.categories.AppDriver.keyUp;
import static app.categories.AppDriver.lastToast;
import static app.categories.AppDriver.row;
import static app.categories.AppDriver.startLogon;
import static app.categories.AppDriver.store;
import static app.categories.AppDriver.verify;
import static app.categories.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.iptv.data.AppConfig;
import app.iptv.data.MediaItem;

/** Start-up, verification, selection, logon, exit and the first data load. */
@RunWith(RobolectricTestRunner.class)
public class LogonJourneyTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test because the tests read and overwrite static AppConfig fields such
        // as DOMAINS.
        AppDriver.reset();
    }

    @Test
    public void startUpShowsOneRowPerPortalWithLogoAndBackground() {
        LogonActivity logon = startLogon();
        assertNotNull(row(logon, ALPHA));
        assertNotNull(row(logon, BETA));
        ImageView logo = logon.findViewById(R.id.logon_logo);
        // The logo appears only after it is loaded off the main flow, so the test polls for the
        // drawable instead of checking it right after start.
        waitFor("the logo", () -> logo.getDrawable() != null);
        // The first configured domain is the 8766 portal that later URL checks rely on, while the
        // background image is served from port 8765.
        assertEquals("http://localhost:8766", AppConfig.DOMAINS.getFirst().getUrl());
        assertEquals("http://localhost:8765/images/background.png", AppConfig.BACKGROUNDIMAGE);
    }

    @Test
    public void verifyShowsTickOrFailure() {
        LogonActivity logon = startLogon();
        // A wrong password returns the failure text and leaves the tick image empty; the same row
        // is then verified correctly, so the same tick view gains a drawable.
        assertEquals("Account failed to validate.", verify(logon, ALPHA, "alpha", "wrong"));
        ImageView tick = row(logon, ALPHA).findViewById(R.id.accountVerified);
        assertNull(tick.getDrawable());

        assertEquals("Account verified.", verify(logon, ALPHA, "alpha", "secret1"));
        assertNotNull(tick.getDrawable());
        // After success the domain holds the host the portal returned and a URL rebuilt from that
        // host and port 8766.
        assertEquals("localhost", AppConfig.DOMAINS.getFirst().getReturnedURL());
        assertEquals("http://localhost:8766", AppConfig.DOMAINS.getFirst().getURLAndPort());
    }

    @Test
    public void selectionNeedsVerificationAndSurvivesRestart() {
        LogonActivity logon = startLogon();
        View row = row(logon, ALPHA);
        CheckBox use = row.findViewWithTag("useAccount" + row.getId());
        // A DPAD_CENTER key-up on an unverified account is refused with a toast, and the box stays
        // unchecked.
        keyUp(use, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Please verify account before use.", lastToast());
        assertFalse(use.isChecked());

        verify(logon, ALPHA, "alpha", "secret1");
        keyUp(use, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(use.isChecked());
        // The selection is saved without blocking, so the test waits until the stored first domain
        // is flagged validated before simulating the restart.
        waitFor("the saved selection", () -> {
            LinkedList<app.iptv.data.Domain> stored = store(logon).getDomains();
            return !stored.isEmpty() && stored.getFirst().isValidate();
        });

        // A restart starts with nothing in memory: the stored account and choice come back.
        AppConfig.DOMAINS = new LinkedList<>();
        AppConfig.DOMAINSHASH = null;
        LogonActivity again = startLogon();
        View rowAgain = row(again, ALPHA);
        assertTrue(((CheckBox) rowAgain.findViewWithTag("useAccount" + rowAgain.getId())).isChecked());
        assertNotNull(((ImageView) rowAgain.findViewById(R.id.accountVerified)).getDrawable());
        // The password is not typed again, so it can only come from the store.
        assertEquals("secret1", AppConfig.DOMAINS.getFirst().getPassword());
    }

    @Test
    public void logonNeedsAVerifiedSelectedDomainThenLoadsItsData() {
        LogonActivity logon = startLogon();
        // Pressing Logon gives the same toast with no verified domain and again with one that is
        // verified but unselected, so both conditions are needed.
        logon.findViewById(R.id.logon_logon).performClick();
        assertEquals("Please verify at least 1 domain and select it for use.", lastToast());
        verify(logon, ALPHA, "alpha", "secret1");
        logon.findViewById(R.id.logon_logon).performClick();
        assertEquals("Please verify at least 1 domain and select it for use.", lastToast());

        View row = row(logon, ALPHA);
        row.findViewWithTag("useAccount" + row.getId()).performClick();
        logon.findViewById(R.id.logon_logon).performClick();
        CategoriesActivity head = follow(logon, CategoriesActivity.class);
        // The load runs on its own threads and may be over by now: its toast is what stays.
        assertEquals("Loading data", lastToast());

        // The last-load value is epoch milliseconds; it must be under 60 s old, which shows this
        // load wrote it.
        waitFor("the data load", () -> store(head).retrieveConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD, null) != null);
        long stored = Long.parseLong(store(head).retrieveConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD, null));
        assertTrue(System.currentTimeMillis() - stored < 60000);
        // Every category read with 2 must belong to the 8766 portal, and there must be exactly
        // three.
        LinkedList<MediaItem> movies = store(head).retrieveCategories(2);
        for (MediaItem category : movies) {
            assertEquals("only the selected portal is loaded", "http://localhost:8766", category.getDomain());
        }
        assertEquals(3, movies.size());
    }

    @Test
    public void backOnTheLogonScreenAsksBeforeExit() {
        LogonActivity logon = startLogon();
        // The Back key-up goes to the Logon button view. No keeps the activity alive. A second
        // Back is needed because No dismissed the first dialog, and Yes then finishes the screen.
        keyUp(logon.findViewById(R.id.logon_logon), KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(logon.isFinishing());

        keyUp(logon.findViewById(R.id.logon_logon), KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(logon.isFinishing());
    }
}
