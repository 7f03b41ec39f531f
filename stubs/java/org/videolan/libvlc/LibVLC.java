package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LibVLC, a native player engine whose Android libraries can't load on the JVM. It
 * keeps the options it was made with and decodes nothing.
 */
public class LibVLC {
    final List<String> options;
    boolean released = false;

    public LibVLC(Context context, List<String> options) {
        this.options = new ArrayList<String>(options);
    }

    public void release() {
        this.released = true;
    }
}
