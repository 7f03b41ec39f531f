package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for LibVLC, a native player engine whose Android libraries can't load on the JVM. It
 * decodes nothing, so it has no use for the options it is made with.
 */
public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    /**
     * Does nothing here, while LibVLC's release drops a hold on its native instance.
     */
    public void release() {
    }
}
