package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a LibVLC media: the stream address, its options and the decoder choice. */
public class Media {
    final Uri uri;
    final List<String> options = new ArrayList<String>();
    boolean hwDecoderEnabled;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        this.hwDecoderEnabled = enabled;
    }

    public void addOption(String option) {
        this.options.add(option);
    }
}
