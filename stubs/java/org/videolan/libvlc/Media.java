package org.videolan.libvlc;

import android.net.Uri;

/** Stand-in for a LibVLC media: the stream address and the decoder choice. */
public class Media {
    final Uri uri;
    boolean hwDecoderEnabled;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        this.hwDecoderEnabled = enabled;
    }

    /**
     * Drops the option; LibVLC's Media applies it when playing.
     */
    public void addOption(String option) {
    }

    /** Drops the caller's hold; a player that was given the media keeps it. */
    public void release() {
    }
}
