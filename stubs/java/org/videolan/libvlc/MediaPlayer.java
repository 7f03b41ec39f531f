package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Stand-in for LibVLC's media player. It decodes nothing: play() opens the media's address and
 * reports Playing when the server serves it, EncounteredError when it doesn't. While playing, the
 * time runs on the Android clock. It keeps the state the player screen reads back, and
 * reports two audio and two subtitle tracks so that the screen can cycle between them.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        /**
         * Only Playing and EncounteredError are ever sent here; LibVLC's player also sends
         * TimeChanged during playback and EndReached at the media's end.
         */
        public static final int TimeChanged = 0x10b;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final TrackDescription[] AUDIO_TRACKS = {
            new TrackDescription(1, "Track 1"), new TrackDescription(2, "Track 2")};
    private static final TrackDescription[] SPU_TRACKS = {
            new TrackDescription(-1, "Disable"), new TrackDescription(3, "Track 1")};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing = false;
    private long time = 0;
    private long startedAt = 0;
    private long length = 0;
    private long audioDelay = 0;
    private String aspectRatio = null;
    private int audioTrack = AUDIO_TRACKS[0].id;
    private int spuTrack = SPU_TRACKS[0].id;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public IVLCVout getVLCVout() {
        return this.vout;
    }

    /** Opens the media's address in the background; the answer decides the event sent. */
    public void play() {
        final Media played = this.media;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int event = Event.EncounteredError;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(played.uri.toString()).openConnection();
                    if (connection.getResponseCode() == 200) {
                        event = Event.Playing;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int type = event;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == Event.Playing && media == played) {
                            startedAt = SystemClock.uptimeMillis();
                            playing = true;
                        }
                        if (listener != null) {
                            listener.onEvent(new Event(type));
                        }
                    }
                });
            }
        }).start();
    }

    public void pause() {
        this.time = getTime();
        this.playing = false;
    }

    public void stop() {
        pause();
        this.media = null;
    }

    /** Frees the player: it stops, and its listener hears nothing more. */
    public void release() {
        stop();
        this.listener = null;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public long getTime() {
        return this.playing ? this.time + SystemClock.uptimeMillis() - this.startedAt : this.time;
    }

    public void setTime(long time) {
        this.time = time;
        this.startedAt = SystemClock.uptimeMillis();
    }

    /** 0 while the length is unknown: the stand-in reads no stream. */
    public long getLength() {
        return this.length;
    }

    public float getPosition() {
        return this.length > 0 ? (float) getTime() / this.length : 0f;
    }

    /**
     * The length stays 0, so this never seeks, unlike LibVLC's player, which moves to that
     * fraction of the media.
     */
    public void setPosition(float position) {
        if (this.length > 0) {
            setTime((long) (position * this.length));
        }
    }

    /**
     * Changes no volume and always answers 0, which LibVLC's player returns only when it has set
     * the volume.
     */
    public int setVolume(int volume) {
        return 0;
    }

    public long getAudioDelay() {
        return this.audioDelay;
    }

    public boolean setAudioDelay(long delay) {
        this.audioDelay = delay;
        return true;
    }

    public String getAspectRatio() {
        return this.aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getAudioTracksCount() {
        return AUDIO_TRACKS.length;
    }

    public TrackDescription[] getAudioTracks() {
        return AUDIO_TRACKS;
    }

    public int getAudioTrack() {
        return this.audioTrack;
    }

    public boolean setAudioTrack(int index) {
        this.audioTrack = index;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return SPU_TRACKS;
    }

    public int getSpuTrack() {
        return this.spuTrack;
    }

    public boolean setSpuTrack(int index) {
        this.spuTrack = index;
        return true;
    }

    /**
     * Attaching and detaching here draw nothing and never call a Callback, whereas LibVLC's video
     * output reports surfaces created and destroyed to its callbacks.
     */
    private static class Vout implements IVLCVout {
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        public void setWindowSize(int width, int height) {
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public void attachViews() {
        }

        public void detachViews() {
        }
    }
}
