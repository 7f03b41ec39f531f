/*
 * Declares what a player chooser needs from its host screen.
 */
package app.iptv.categories.player;

import android.content.pm.PackageManager;

public interface PlayerCallback {
    void fireIntent(Class playClass);
    void fireMXIntent();
    void clearWatched();
    PackageManager getPM();
}
