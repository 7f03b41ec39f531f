/*
 * Plays one network stream full screen with LibVLC and maps remote keys and touches to playback
 * settings. onCreate reads the media item, domain, type and resume position from the intent, plus
 * the hardware-decoding switch from ConfigStore. onResume builds the stream URL and calls
 * createPlayer, which tears down any earlier player and builds a LibVLC instance, media player,
 * video output and media controller. onPause and onDestroy call releasePlayer, which saves the
 * last play time. The key handler, the surface's long-press handler and the settings dialog all
 * read and change the shared fields mMediaPlayer, volume, audioDelay and currentSPUTrack.
 * PlayerEventListener seeks once to the resume position when playback starts and releases the
 * player on error or end of media.
 */
package app.iptv.categories.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import app.categories.R;
import app.iptv.data.ConfigStore;
import app.iptv.data.MediaItem;
import app.iptv.data.AppConfig;
import app.iptv.data.Domain;
import app.player.dialog.ViewUtils;
import app.player.dialog.VolumeDialog;
import app.player.dialog.FocusHandlers;
import app.player.dialog.AudioDelayDialog;
import app.player.dialog.TaskCallback;

public class VlcPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, TaskCallback {

    /**
     * Log tag used by the event listener's error and end-of-media messages.
     */
    public final static String TAG = "*****";

    /**
     * Holds this activity so the anonymous listeners can cast it back to VlcPlayerActivity when
     * they show toasts through ViewUtils.
     */
    private Context context;

    // video surface
    private SurfaceView mSurface;


    // keep a reference to the holder
    private SurfaceHolder holder;


    // LibVLC
    private LibVLC libvlc;


    // mediaplayer
    private MediaPlayer mMediaPlayer = null;


    // hardware accelaration
    private String VLC_HW;


    // screen width and height
    private int screenWidth;
    /**
     * Both fields hold half the display size in pixels, set once in onCreate, and they split the
     * surface into the regions the long-press handler tests. On a 1920x1080 display they are 960
     * and 540.
     */
    private int screenHeight;


    // audio delay
    private long audioDelay = 0;


    // volume
    private int volume = 50;


    // dialog
    private AlertDialog dialog;


    // audio tracks
    private int audioTracks = 0;
    /**
     * cycleAudio overwrites both values from the player on every call before it uses them.
     */
    private int currentAudioTrack = 0;

    // subtitles
    private int currentSPUTrack;

    // last touch down position
    private float[] lastTouchDownXY = new float[2];

    // video dimensions
    private int mVideoWidth;
    /**
     * Last video size passed to setSize. releasePlayer resets both to 0, and with a product of 0
     * setSize returns at once.
     */
    private int mVideoHeight;

    // entity
    private MediaItem mediaItem;

    // domain
    private Domain domain;


    // stream id
    private String streamId;


    // extension
    private String extension;


    // last known location
    public Long previousKnownLocation;


    // player media controller
    private StyledMediaController controller;


    // player media controller interface
    private MediaController.MediaPlayerControl playerInterface = new MediaController.MediaPlayerControl() {
        // Each method reads mMediaPlayer at the moment it is called, so the controller follows
        // whichever player createPlayer built last.
        public void start() {
            mMediaPlayer.play();
        }

        public void pause() {
            mMediaPlayer.pause();
        }

        // Length in milliseconds, narrowed to int for the MediaController API.
        public int getDuration() {
            return (int)mMediaPlayer.getLength();
        }

        // The player reports position as a fraction from 0 to 1, so it is scaled by the length:
        // 0.25 of a 7,200,000 ms film gives 1,800,000 ms.
        public int getCurrentPosition() {
            return (int)(mMediaPlayer.getPosition() * getDuration());
        }

        // Inverse of getCurrentPosition: seeking to 1,800,000 ms in a 7,200,000 ms film sets
        // position 0.25.
        public void seekTo(int i) {
            mMediaPlayer.setPosition((float) i / getDuration());
        }

        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        // Returns 0, so no buffered share is reported to the controller.
        public int getBufferPercentage() {
            return 0;
        }

        // Pausing and seeking in both directions are offered to the controller unconditionally.
        public boolean canPause() {
            return true;
        }

        public boolean canSeekBackward() {
            return true;
        }

        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }

    };


    // player type
    private String type;


    // event listener
    private MediaPlayer.EventListener mPlayerListener = new PlayerEventListener(this);


    // volume dialog
    private VolumeDialog volumeDialog;


    // audiodelay dialog
    private AudioDelayDialog audiodelayDialog;


    /**
     * Sets up the window, reads the intent and wires the surface's touch handlers and the
     * hardware-decoding flag. The player itself is built later in onResume, so VLC_HW is already
     * set when createPlayer reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vlcplayer);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.context = this;
        
        // Hides the system bars through ViewUtils. rehideSystemMenu puts the window back into
        // immersive mode each time the controller is shown.
        ViewUtils.HideBars(getWindow(), true);

        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // receive intent
        Intent intent = getIntent();

        // The media item must be present. onCreate and onResume call methods on it, and
        // releasePlayer uses its domain and id as the key for the saved position.
        mediaItem = intent.getParcelableExtra("mediaitem");
        // The domain supplies the base URL and the account path segments for the stream URL built
        // in onResume.
        domain = intent.getParcelableExtra("domain");
        streamId = intent.getStringExtra("streamid");
        extension = intent.getStringExtra("extension");
        // type becomes the second URL segment. When it is absent, the movie path is used instead.
        type = intent.getStringExtra("type");

        previousKnownLocation = null;

        // The resume position in milliseconds is first read as a long. If that throws, it is read
        // again as an int and widened. A value of 0, the default when the extra is absent, means
        // no seek on start.
        try {
            previousKnownLocation = intent.getLongExtra("lastknownposition", 0);
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                previousKnownLocation = (long) intent.getIntExtra("lastknownposition", 0);
            }
            catch (Exception f) {
                f.printStackTrace();
            }
        }


        // get the surface
        this.mSurface = findViewById(R.id.surface);

        // keep a reference to the holder
        this.holder = mSurface.getHolder();


        // get width and height
        DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Halved so the long-press handler can tell left from right and top from bottom. On a
        // 1920x1080 display, a press at x 300 steps subtitles, one at x 1500 and y 800 cycles
        // audio, and one at x 1500 and y 200 changes the aspect ratio.
        screenWidth = displayMetrics.widthPixels / 2;

        screenHeight = displayMetrics.heightPixels / 2;


        // remember where the surface was touched
        findViewById(R.id.surface).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only records where a press starts and returns false. The surface then still runs
                // its own click and long-click detection, with these coordinates already stored
                // for the long-press handler.
                int action = event.getActionMasked();

                if(action == MotionEvent.ACTION_DOWN){
                    lastTouchDownXY[0] = event.getX();
                    lastTouchDownXY[1] = event.getY();
                }

                return false;
            }
        });


        // on long press change subtitles, audio track or aspect ratio depending on the touched area
        findViewById(R.id.surface).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Left half: step to the next subtitle track. The loop skips entries up to and
                // including the current id, then selects the entry right after it.
                if(lastTouchDownXY[0] < screenWidth) {
                    MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();

                    if (spuTracks != null) {
                        boolean doOnce = false;
                        boolean done = false;

                        // move to the track after the current one
                        for (MediaPlayer.TrackDescription trackDescription : spuTracks) {

                            if(doOnce == false) {

                                // allow this to go to next one
                                if(currentSPUTrack == trackDescription.id) {
                                    doOnce = true;
                                }

                                Log.println(Log.INFO, "*******TAG********", String.format("[%s] [%s]", trackDescription.id, trackDescription.name));

                                continue;
                            }

                            mMediaPlayer.setSpuTrack(trackDescription.id);

                            currentSPUTrack = trackDescription.id;

                            String toastMsg = String.format("Subtitles changed to [%s]", trackDescription.name);

                            ViewUtils.cToast(toastMsg, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                            done = true;

                            break;
                        }

                        // current track was the last one, wrap around to the first
                        if(doOnce && done == false) {
                            // Example: with ids 3, 5 and 7 and 7 current, this selects 3. With 5
                            // current, the loop has already chosen 7. If the current id is not in
                            // the list, doOnce stays false and no subtitle change happens.
                            currentSPUTrack = spuTracks[0].id;

                            mMediaPlayer.setSpuTrack(currentSPUTrack);


                            String toastMsg = String.format("Subtitles changed to [%s]", spuTracks[0].name);

                            ViewUtils.cToast(toastMsg, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                        }
                    }
                }
                else if(lastTouchDownXY[1] > screenHeight) { // it's lower part of screen
                    // Right half, below the vertical middle. The upper right quarter falls through
                    // to the aspect-ratio step below.
                    cycleAudio();
                }
                else {
                    changeAspectRatio();
                }

                // Consuming the long press keeps the surface's click listener from also showing
                // the controller for the same press.
                return true;
            }
        });


        // load configuration
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(AppConfig.DBPath);
        // retrieveMediaItem is handed this activity. Its TaskCallback methods processFinish and
        // updateStatus have empty bodies here.
        configStore.retrieveMediaItem(mediaItem.getId(), this);
        // The General Config switch stores "on" or "off"; "on" asks VLC for any hardware decoder.
        this.VLC_HW = "on".equals(configStore.retrieveConfigItem(AppConfig.CONFIG_KEY_HWACCELLERATION, null)) ? "any" : null;

    }

    /**
     * A new player is made on every resume because onPause releases it. The URL has the form
     * base/segment/user/password/id.extension. segment is "movie" when no type was passed and the
     * type string otherwise, and id and extension come from the media item.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(type == null) {
            createPlayer(String.format("%s/movie/%s/%s/%s.%s",
                    domain.getURLAndPort(),
                    domain.getUserName(),
                    domain.getPassword(),
                    mediaItem.getId(),
                    mediaItem.getExtension()));
        }
        else {
            createPlayer(String.format("%s/%s/%s/%s/%s.%s",
                    domain.getURLAndPort(),
                    type,
                    domain.getUserName(),
                    domain.getPassword(),
                    mediaItem.getId(),
                    mediaItem.getExtension()));

        }
    }

    /**
     * Releasing here also saves the current play time. The player is rebuilt in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * If onPause already ran releasePlayer, libvlc is null and this second call returns at once.
     * The keep-screen-on flag added by rehideSystemMenu is cleared last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Re-applies the surface size using the last stored video dimensions. With none stored,
     * setSize does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Empty handlers for the IVLCVout callback registered in createPlayer, so surface creation and
     * loss trigger no action here.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Steps the player through a fixed ring of ratios and toasts the new one. From no ratio set it
     * goes to Default, then 16:9, 4:3, 1:1, 16:10, 21:1, 35:1, 39:1, 5:4 and back to Default. Any
     * ratio outside the ring jumps to 16:9. A long press on the upper right area and the
     * fast-forward key both call it.
     */
    private void changeAspectRatio() {

        if(this.mMediaPlayer.getAspectRatio() == null) { // always first time

            mMediaPlayer.setAspectRatio("Default");

            String toastMsg = String.format("Aspect ratio [%s]", "Default");

            ViewUtils.cToast(toastMsg, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

            return;
        }

        switch (this.mMediaPlayer.getAspectRatio()) {
            case "16:9": // change to 4:3

                mMediaPlayer.setAspectRatio("4:3");

                String toastMsg = String.format("Aspect ratio [%s]", "4:3");

                ViewUtils.cToast(toastMsg, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "4:3": // change to 1:1

                mMediaPlayer.setAspectRatio("1:1");

                String toastMsg1 = String.format("Aspect ratio [%s]", "1:1");

                ViewUtils.cToast(toastMsg1, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "5:4": // change to default (original aspect ratio). ie. original size

                mMediaPlayer.setAspectRatio("Default");

                String toastMsg2 = String.format("Aspect ratio [%s]", "Default");

                ViewUtils.cToast(toastMsg2, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "Default": // change to 16:9

                mMediaPlayer.setAspectRatio("16:9");

                String toastMsg3 = String.format("Aspect ratio [%s]", "16:9");

                ViewUtils.cToast(toastMsg3, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "1:1": // change to "16:10":

                mMediaPlayer.setAspectRatio("16:10");

                String toastMsg4 = String.format("Aspect ratio [%s]", "16:10");

                ViewUtils.cToast(toastMsg4, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "16:10": // change to 21:1

                mMediaPlayer.setAspectRatio("21:1");

                String toastMsg5 = String.format("Aspect ratio [%s]", "21:1");

                ViewUtils.cToast(toastMsg5, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "21:1":

                mMediaPlayer.setAspectRatio("35:1");

                String toastMsg6 = String.format("Aspect ratio [%s]", "35:1");

                ViewUtils.cToast(toastMsg6, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "35:1":

                mMediaPlayer.setAspectRatio("39:1");

                String toastMsg7 = String.format("Aspect ratio [%s]", "39:1");

                ViewUtils.cToast(toastMsg7, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            case "39:1": // change to 5:4

                mMediaPlayer.setAspectRatio("5:4");

                String toastMsg8 = String.format("Aspect ratio [%s]", "5:4");

                ViewUtils.cToast(toastMsg8, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
            default:

                mMediaPlayer.setAspectRatio("16:9");

                String toastMsg9 = String.format("Aspect ratio [%s]", "16:9");

                ViewUtils.cToast(toastMsg9, ((VlcPlayerActivity)context), context, Toast.LENGTH_SHORT);

                break;
        }
    }

    /**
     * Called with false by D-pad left and true by D-pad right. audioDelay is kept in milliseconds,
     * so two right presses after the dialog opens give 2000 ms, sent to the player as 2,000,000
     * microseconds.
     */
    private void changeAudioDelay(boolean increase) {

        // The first press only opens the dialog with the current delay. Later presses, while it is
        // still showing, move the delay by 1000 ms and apply it to the player, which takes
        // microseconds.
        if((audiodelayDialog == null) || (audiodelayDialog.isShowing() == false)) {

            audiodelayDialog = new AudioDelayDialog(this);

            audiodelayDialog.setDelay(audioDelay);

            audiodelayDialog.setTimeToSleep(5000); // 5 seconds before dismissal

            audiodelayDialog.startDialog();

            Window window = audiodelayDialog.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;

            window.setAttributes(wlp);

            // The dialog window takes no focus, so key presses keep reaching dispatchKeyEvent
            // while it shows and each further D-pad press counts as a step.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            audiodelayDialog.show();
        }
        else {
            if(increase) {
                audioDelay = audioDelay + 1000;
            }
            else {
                audioDelay = audioDelay - 1000;
            }

            audiodelayDialog.setDelay(audioDelay);

            mMediaPlayer.setAudioDelay(audioDelay * 1000);
        }

        final SurfaceView surf = findViewById(R.id.surface);

        surf.requestFocus();
    }

    /**
     * Selects the audio track after the current one in the player's list and toasts its name,
     * wrapping to the first after the last. Example: with ids 1, 2 and 3, a current id of 2
     * selects 3 and a current id of 3 selects 1. If the current id is not listed, no track
     * changes.
     */
    public void cycleAudio() {

        audioTracks = mMediaPlayer.getAudioTracksCount();

        currentAudioTrack = mMediaPlayer.getAudioTrack();

        MediaPlayer.TrackDescription[] tracksDes = mMediaPlayer.getAudioTracks();

        // None while the stream's tracks are not known yet.
        if (tracksDes == null) {
            return;
        }

        boolean bHit = false;

        boolean bAll = false;

        for (MediaPlayer.TrackDescription trackDescription : tracksDes) {

            if(bHit) {

                mMediaPlayer.setAudioTrack(trackDescription.id);

                String toastMsg = String.format("Audio track [%s]", trackDescription.name);

                Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();

                bAll = true;

                break;
            }

            if(trackDescription.id == currentAudioTrack) {
                bHit = true;
            }
        }

        // bHit without bAll means the current track was found as the last entry.
        if((bHit) && (!bAll)) {

            mMediaPlayer.setAudioTrack(tracksDes[0].id);

            String toastMsg = String.format("Audio track [%s]", tracksDes[0].name);

            Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
        }

    }

    public void dialogFocus() {
        if(dialog == null) return;
        dialog.getCurrentFocus();
    }

    /**
     * Routes remote keys. Volume keys skip all handling. While the controller is visible, key-down
     * events belong to it: Back hides it and any other key goes to the default dispatch. Otherwise
     * key-down events act on the player. Center shows the controller, left and right change audio
     * delay, up and down change volume, play/pause steps subtitles, rewind cycles audio, fast
     * forward changes the aspect ratio and Back closes the activity.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {

        boolean bReturn = false;

        // An exception thrown by a handler is printed and leaves bReturn as it was. A key-down
        // event then still reaches the default dispatch below.
        try {
            if((event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN) && (event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP)) {

                if((controller.isShowing()) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        controller.hide();
                    }
                    else {
                        super.dispatchKeyEvent(event);
                    }

                    bReturn = true;

                }
                else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // handle click
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {

                            rehideSystemMenu();

                            // The controller hides itself after 10000 ms.
                            controller.show(10000);

                            bReturn = true;
                        }
                        // handle audio delay
                        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            changeAudioDelay(false);

                            bReturn = true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            changeAudioDelay(true);

                            bReturn = true;
                        }
                        // subtitles
                        else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

                            // Same next-subtitle step as the left-half long press. Here, when the
                            // current id is not in the list, bAll stays false and the first track
                            // is selected as well.
                            MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();


                            if (spuTracks != null) {

                                boolean bHit = false;

                                boolean bAll = false;

                                for (MediaPlayer.TrackDescription trackDescription : spuTracks) {
                                    if (bHit) {

                                        mMediaPlayer.setSpuTrack(trackDescription.id);

                                        currentSPUTrack = trackDescription.id;

                                        String toastMsg = String.format("Subtitles changed to [%s]", trackDescription.name);

                                        ViewUtils.cToast(toastMsg, ((VlcPlayerActivity) context), context, Toast.LENGTH_SHORT);

                                        bAll = true;

                                        break;
                                    }

                                    if (currentSPUTrack == trackDescription.id) {
                                        bHit = true;
                                    }
                                    Log.println(Log.INFO, "*******TAG********", String.format("[%s] [%s]", trackDescription.id, trackDescription.name));
                                }

                                // no following track was set, fall back to the first one
                                if (!bAll) {
                                    currentSPUTrack = spuTracks[0].id;

                                    mMediaPlayer.setSpuTrack(currentSPUTrack);

                                    String toastMsg = String.format("Subtitles changed to [%s]", spuTracks[0].name);

                                    ViewUtils.cToast(toastMsg, ((VlcPlayerActivity) context), context, Toast.LENGTH_SHORT);
                                }
                            }

                            bReturn = true;
                        }
                        // back button on player
                        else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            finish();
                            // bReturn stays false, so the default dispatch below also receives
                            // Back after finish has been called.
                            bReturn = false;
                        }
                        // raise volume
                        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

                            // volume is stepped by one before it is sent to the player.
                            // increaseAudio then opens the dialog at that value, or calls
                            // increaseVolume on the dialog if it is already showing.
                            mMediaPlayer.setVolume(++volume);

                            increaseAudio();

                            bReturn = true;

                        }
                        // lower volume
                        else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                            mMediaPlayer.setVolume(--volume);

                            decreaseAudio();

                            bReturn = true;

                        }
                        // audio tracks
                        else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                            // Rewind and fast forward leave bReturn false, so the default dispatch
                            // also receives the event after the action runs.
                            cycleAudio();
                        }
                        // aspect ratio
                        else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                            changeAspectRatio();
                        }

                    }
                }
            }
        }
        catch(Exception Ex) {
            Ex.printStackTrace();
        }

        // Only unconsumed key-down events are passed on. Unconsumed key-up events are not
        // forwarded, and false is returned for them.
        if((bReturn == false) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            super.dispatchKeyEvent(event);
        }

        return bReturn;

    }

    /**
     * Puts the window back into immersive full screen with hidden navigation and a transparent
     * background. It also adds keep-screen-on, which onDestroy clears. Each path that shows the
     * controller calls this first.
     */
    private void rehideSystemMenu(){

        View decorView = getWindow().getDecorView();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                        |View.SYSTEM_UI_FLAG_FULLSCREEN
                                        |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        decorView.setBackgroundColor(Color.TRANSPARENT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Stops and frees the player and its LibVLC instance, then saves the last play time. The
     * libvlc null check makes repeated calls return at once. onPause, onDestroy, createPlayer and
     * the event listener all call this method.
     */
    private void releasePlayer() {

        if (libvlc == null) {
            return;
        }

        // The play time in milliseconds is read before stop is called, while the media is still
        // loaded.
        long currentPos = mMediaPlayer.getTime();

        mMediaPlayer.stop();

        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();

        // Callbacks are removed and views detached before the player is released, so the video
        // output no longer refers to this activity or its surface.
        vlcVout.removeCallback(this);

        vlcVout.detachViews();

        holder = null;

        // The player goes before the libvlc instance that made it.
        mMediaPlayer.release();

        libvlc.release();

        libvlc = null;

        mVideoWidth = 0;

        mVideoHeight = 0;

        if(volumeDialog != null) {
            volumeDialog.dismiss();
        }

        try {
            ConfigStore configStore = new ConfigStore();
            configStore.setThePath(context.getFilesDir().getAbsolutePath());
            // The key is the media item's domain and id joined with "_", such as "D_42" for id 42,
            // and the value is the time in text form. Any storage failure is swallowed so
            // releasing does not throw from here.
            configStore.storeConfigItem(String.format("%s_%s", mediaItem.getDomain(), mediaItem.getId()), String.format("%s", currentPos), null);
        }
        catch (Exception Ex) {
        }
    }

    /**
     * Resizes the surface buffer and the VLC output window to the decor view's size. It returns at
     * once when the video size is unknown (product 0 or 1), or when the holder or surface is gone,
     * as after releasePlayer.
     */
    private void setSize(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        if (this.mVideoWidth * this.mVideoHeight <= 1) {
            return;
        }

        if(this.holder == null || this.mSurface == null) {
            return;
        }

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the measured sides when they disagree with the configured orientation. For
        // example, a decor view of 1080 by 1920 under a landscape configuration is treated as 1920
        // by 1080.
        if(w > h && isPortrait|| w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) this.mVideoWidth / (float) this.mVideoHeight;
        float screenAR = (float) w / (float) h;

        int compare = screenAR < videoAR ? -1 : (screenAR == videoAR ? 0 : 1);

        // The holder and the VLC window both get the decor view's actual width and height.
        this.holder.setFixedSize(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());

        IVLCVout vlcVout = this.mMediaPlayer.getVLCVout();

        vlcVout.setWindowSize(getWindow().getDecorView().getWidth(),getWindow().getDecorView().getHeight());

    }

    /**
     * Builds a fresh LibVLC pipeline for the given URL. It releases any previous one, creates the
     * instance with fixed options, attaches the video output to the surface, then loads and plays
     * the media. It then reads back volume, delay and subtitle state and builds a new controller.
     * Errors in that part only print and toast. The root-view key and touch listeners after the
     * try block are set either way.
     */
    private void createPlayer(String media) {

        releasePlayer();

        try {
            ArrayList<String> options = new ArrayList<String>();

            options.add("--aout=opensles");

            // Most verbose libVLC logging.
            options.add("-vvv");

            // Caching values are in milliseconds, so 60000 buffers up to a minute of network or
            // file input.
            options.add("--network-caching=60000");

            options.add("--file-caching=60000");

            options.add("--clock-jitter=10000");

            options.add("--cr-average=10000");

            options.add("--mkv-use-dummy");

            options.add("--mkv-seek-percent");

            options.add("--audio-time-stretch");

            // With hardware decoding switched on, avcodec may use any hardware decoder and runs
            // with one thread.
            if((this.VLC_HW != null) && (this.VLC_HW.equalsIgnoreCase("any"))) {

                options.add("--avcodec-hw=any");

                options.add("--avcodec-threads=1");

            }

            libvlc = new LibVLC(this, options);

            // the holder is cleared when the player is released
            if(holder == null) {
                holder = mSurface.getHolder();
            }

            holder.setKeepScreenOn(true);

            mMediaPlayer = new MediaPlayer(libvlc);

            // The event listener is set before play, so the Playing event that triggers the resume
            // seek reaches it.
            mMediaPlayer.setEventListener(mPlayerListener);

            // Seting up video output
            DisplayMetrics displayMetrics = new DisplayMetrics();

            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            ViewGroup.LayoutParams layoutParams = mSurface.getLayoutParams();

            // The surface's layout params get the full display size in pixels, and the VLC output
            // window gets the same size below.
            layoutParams.width = displayMetrics.widthPixels;

            layoutParams.height = displayMetrics.heightPixels;


            final IVLCVout vlcVout = mMediaPlayer.getVLCVout();

            vlcVout.setVideoView(mSurface);

            vlcVout.setWindowSize(layoutParams.width, layoutParams.height);

            vlcVout.addCallback(this);

            // attachViews comes after setVideoView and setWindowSize, so the output attaches to
            // the chosen surface at that size.
            vlcVout.attachViews();

            // Spaces are percent-encoded before parsing, so "My Film.mkv" becomes "My%20Film.mkv".
            // No other characters are encoded.
            if(media.contains(" ")) {
                media = media.replaceAll(" ","%20");
            }

            // log only the file name, the URL carries the account credentials
            Log.d("Media", String.valueOf(Uri.parse(media).getLastPathSegment()));

            Media m = new Media(libvlc, Uri.parse(media));

            // Without hardware decoding, the media also gets avcodec-hw=none and a smaller 10000
            // ms network cache for this item, in place of the 60000 ms instance option.
            if((this.VLC_HW != null) && (this.VLC_HW.equalsIgnoreCase("any"))) {
                m.setHWDecoderEnabled(true, true);
            }
            else {
                m.setHWDecoderEnabled(false, true);
                m.addOption(":avcodec-hw=none");
                m.addOption(":network-caching=10000");
            }

            mMediaPlayer.setMedia(m);

            // The player holds the media from here on.
            m.release();

            mMediaPlayer.play();

            mMediaPlayer.setVolume(volume);

            // The player's delay is in microseconds and is stored here in milliseconds, the unit
            // changeAudioDelay steps in.
            audioDelay = mMediaPlayer.getAudioDelay() / 1000;

            // The player's selected subtitle id becomes the starting point for both
            // subtitle-stepping paths.
            currentSPUTrack = mMediaPlayer.getSpuTrack();

            // A new controller is made for each player. It drives playback through playerInterface
            // and is anchored to the surface's parent.
            controller = new StyledMediaController(this);

            controller.setVLC(this);

            controller.setMediaPlayer(playerInterface);

            controller.setAnchorView((ViewGroup) findViewById(R.id.surface).getParent());

            // A tap on the surface shows the controller for 10 seconds. A long press is handled by
            // the listener set in onCreate.
            findViewById(R.id.surface).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rehideSystemMenu();

                    controller.show(10000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }

        // Root view keys: center shows the controller, and the two diagonal keys only toast. Only
        // center is reported as handled.
        mSurface.getRootView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                boolean bHandled = false;

                if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    rehideSystemMenu();

                    controller.show(10000);

                    bHandled = true;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT) {
                    Toast.makeText(getApplicationContext(), "Left", Toast.LENGTH_SHORT).show();
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT) {
                    Toast.makeText(getApplicationContext(), "Right", Toast.LENGTH_SHORT).show();
                }

                return bHandled;
            }

        });

        // Every touch on the root view is consumed, and each new press shows the controller.
        mSurface.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    rehideSystemMenu();

                    controller.show(10000);
                }

                return true;
            }
        });

    }

    /**
     * Empty, so a callback reaching this activity has no effect.
     */
    @Override
    public void processFinish(LinkedList linkedList) {

    }

    @Override
    public void updateStatus(String status) {

    }

    public Domain getDomain() {
        return domain;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * Mirrors increaseAudio. The first press opens the bottom volume dialog at the current volume,
     * and presses while it shows call decreaseVolume on it. The caller has already lowered volume
     * and sent it to the player.
     */
    private void decreaseAudio() {

        if((volumeDialog == null) || (volumeDialog.isShowing() == false)) {
            volumeDialog = new VolumeDialog(this);

            volumeDialog.setCurrentVolume(volume);

            volumeDialog.setTimeToSleep(5000); // 5 seconds before dismissal

            volumeDialog.startDialog();

            Window window = volumeDialog.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;

            window.setAttributes(wlp);

            // As in changeAudioDelay, the dialog window takes no focus, so the D-pad keeps
            // reaching dispatchKeyEvent.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            volumeDialog.show();
        }
        else {
            volumeDialog.decreaseVolume();
        }

        final SurfaceView surf = findViewById(R.id.surface);

        surf.requestFocus();

    }

    private void increaseAudio() {

        if((volumeDialog == null) || (volumeDialog.isShowing() == false)) {
            volumeDialog = new VolumeDialog(this);

            volumeDialog.setCurrentVolume(volume);

            volumeDialog.setTimeToSleep(5000); // 5 seconds before dismissal

            volumeDialog.startDialog();

            Window window = volumeDialog.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;

            window.setAttributes(wlp);

            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            volumeDialog.show();
        }
        else {
            volumeDialog.increaseVolume();
        }

        final SurfaceView surf = findViewById(R.id.surface);

        surf.requestFocus();
    }

    /**
     * Builds and shows the settings dialog with four spinners preloaded from the player, for
     * aspect ratio, audio delay, audio track and subtitles, plus Cancel and Apply buttons. Apply
     * passes the selected strings to setPlayerFromAlertDialog. Nothing happens while the player is
     * not playing. The dialog is kept in the dialog field, and either button clears that field.
     */
    public void showSettingsAlertDialog() {

        if(mMediaPlayer.isPlaying() == false) {
            return;
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = factory.inflate(R.layout.player_settings, null);

        mBuilder.setView(view);

        dialog = mBuilder.create();

        Button btn_cancel = view.findViewById(R.id.btn_cancel);

        Button btn_apply = view.findViewById(R.id.btn_apply);

        btn_cancel.setOnFocusChangeListener(FocusHandlers.ButtonHandler);

        btn_apply.setOnFocusChangeListener(FocusHandlers.ButtonHandler);

        final Spinner subtitles = view.findViewById(R.id.subtitles);

        final Spinner aspect_ratio = view.findViewById(R.id.aspect_ratio);

        final Spinner audio_delay = view.findViewById(R.id.audio_delay);

        final Spinner audio_track = view.findViewById(R.id.audio_track);

        // Cancel hides, dismisses and forgets the dialog, then returns focus to the video surface.
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.hide();

                dialog.dismiss();

                dialog = null;

                final SurfaceView surf = findViewById(R.id.surface);

                surf.requestFocus();

            }
        });


        // capture keypress on cancel button
        btn_cancel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, final int keyCode, final KeyEvent event) {

                // Center acts only on key-up but consumes both key-down and key-up. Up moves to
                // the first focusable spinner in the order subtitles, aspect ratio, audio track,
                // audio delay, so a disabled subtitle spinner is skipped.
                boolean bReturn = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.hide();

                        dialog.dismiss();

                        dialog = null;

                        final SurfaceView surf = findViewById(R.id.surface);

                        surf.requestFocus();

                    }

                    bReturn = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if(subtitles.isFocusable()) {
                        subtitles.requestFocus();
                    }
                    else if(aspect_ratio.isFocusable()) {
                        aspect_ratio.requestFocus();
                    }
                    else if(audio_track.isFocusable()) {
                        audio_track.requestFocus();
                    }
                    else {
                        audio_delay.requestFocus();
                    }

                    bReturn = true;
                }
                else  if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Right moves to Apply. Other keys return false and keep their default
                    // handling.
                    btn_apply.requestFocus();

                    bReturn = true;
                }

                return bReturn;
            }
        });


        // capture keypress on apply button
        btn_apply.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, final int keyCode, final KeyEvent event) {

                // Same key rules as Cancel, except that center applies the selections first and
                // left moves back to Cancel.
                boolean bReturn = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Spinner aspect_ratio = view.findViewById(R.id.aspect_ratio);

                        Spinner audio_track = view.findViewById(R.id.audio_track);

                        Spinner subtitles = view.findViewById(R.id.subtitles);

                        Spinner audio_delay = view.findViewById(R.id.audio_delay);

                        String szScaleType = (String) aspect_ratio.getSelectedItem();

                        String szTrackId = (String) audio_track.getSelectedItem();

                        String szSpuTrackId = (String) subtitles.getSelectedItem();

                        String szAudioDelay = (String) audio_delay.getSelectedItem();

                        setPlayerFromAlertDialog(szScaleType, szTrackId, szSpuTrackId, szAudioDelay);

                        dialog.hide();

                        dialog.dismiss();

                        dialog = null;

                        final SurfaceView surf = findViewById(R.id.surface);

                        surf.requestFocus();

                    }

                    bReturn = true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if(subtitles.isFocusable()) {
                        subtitles.requestFocus();
                    }
                    else if(aspect_ratio.isFocusable()) {
                        aspect_ratio.requestFocus();
                    }
                    else if(audio_track.isFocusable()) {
                        audio_track.requestFocus();
                    }
                    else {
                        audio_delay.requestFocus();
                    }

                    bReturn = true;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    btn_cancel.requestFocus();

                    bReturn = true;
                }

                return bReturn;
            }
        });


        // capture apply button click
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Touch path of Apply, doing the same as the center-key path above.
                Spinner aspect_ratio = view.findViewById(R.id.aspect_ratio);

                Spinner audio_track = view.findViewById(R.id.audio_track);

                Spinner subtitles = view.findViewById(R.id.subtitles);

                Spinner audio_delay = view.findViewById(R.id.audio_delay);

                String szScaleType = (String) aspect_ratio.getSelectedItem();

                String szTrackId = (String) audio_track.getSelectedItem();

                String szSpuTrackId = (String) subtitles.getSelectedItem();

                String szAudioDelay = (String) audio_delay.getSelectedItem();

                setPlayerFromAlertDialog(szScaleType, szTrackId, szSpuTrackId, szAudioDelay);

                dialog.hide();

                dialog.dismiss();

                dialog = null;

                final SurfaceView surf = findViewById(R.id.surface);

                surf.requestFocus();

            }
        });

        // The six ratios offered here are part of the ring that changeAspectRatio steps through.
        List<String> aspect_ratios = new ArrayList<>();
        aspect_ratios.add("Default");
        aspect_ratios.add("1:1");
        aspect_ratios.add("4:3");
        aspect_ratios.add("5:4");
        aspect_ratios.add("16:9");
        aspect_ratios.add("16:10");

        String scaleType = mMediaPlayer.getAspectRatio();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, aspect_ratios);

        dataAdapter.setDropDownViewResource(R.layout.simple_spinner);

        aspect_ratio.setAdapter(dataAdapter);

        int i = 0;

        // Selects the entry equal to the player's ratio. When none matches, or no ratio is set,
        // the spinner stays at index 0, "Default". Example: after cycling to "21:1" the dialog
        // shows Default, and Apply then sets Default because it differs.
        if(scaleType != null) {
            for (String szItem : aspect_ratios) {

                if (scaleType.equals(szItem)) {
                    aspect_ratio.setSelection(i);
                    break;
                }

                i++;
            }
        }

        List<String> spinnerArray =  new ArrayList<>();

        spinnerArray.add("Default");

        // Entries are "Default" followed by -20 to 20 seconds, 42 in all. A delay of 0 selects
        // index 21. A delay not in the range leaves index 0 ("Default").
        for(i = -20;i <= 20;i++) {
            // The loop value itself is formatted, giving entries "-20" through "20".
            spinnerArray.add(String.format("%1$s", i));
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(R.layout.simple_spinner);

        audio_delay.setAdapter(adapter);

        // Microseconds are turned into whole seconds, truncated toward zero. 2,500,000 gives "2",
        // found at index 23, and -1,500,000 gives "-1".
        String audioDelay = String.format("%1$s", mMediaPlayer.getAudioDelay() / 1000000);

        i = 0;
        for (String szDelay: spinnerArray) {
            if(audioDelay.equals(szDelay)) {
                audio_delay.setSelection(i);
                break;
            }
            else {
                i++;
            }
        }

        MediaPlayer.TrackDescription[] audioTracks = mMediaPlayer.getAudioTracks();

        spinnerArray = new ArrayList<>();

        // Stays empty while the stream's tracks are not known yet.
        if (audioTracks != null) {
            for (MediaPlayer.TrackDescription trackDescription : audioTracks) {
                // Entries read "name [id]". setPlayerFromAlertDialog later takes the id back out
                // of the last bracket pair.
                spinnerArray.add(String.format("%1$s [%2$s]", trackDescription.name, trackDescription.id));
            }
        }

        adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(R.layout.simple_spinner);

        audio_track.setAdapter(adapter);

        try {
            // The current id in brackets, such as "[2]", is searched for with contains, and the
            // first entry holding it is selected. If no entry matches, the spinner stays at index
            // 0.
            String trackId = String.format("[%1$s]", mMediaPlayer.getAudioTrack());

            i = 0;

            for (String szTrack: spinnerArray) {
                if(szTrack.contains(trackId)) {
                    audio_track.setSelection(i);
                    break;
                }
                else {
                    i++;
                }
            }
        }
        catch(Exception Ex) {
            Ex.printStackTrace();
        }

        // setup the spinner for spu tracks
        MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();

        // With no subtitle list, the spinner is disabled and made unfocusable, which the Cancel
        // and Apply up-key handlers test. It then has no adapter, so its selected item is null
        // when Apply runs.
        if (spuTracks == null) {
            subtitles.setEnabled(false);

            subtitles.setFocusable(false);

            subtitles.setClickable(false);
        }
        else {

            spinnerArray = new ArrayList<>();

            for (MediaPlayer.TrackDescription trackDescription : spuTracks) {
                spinnerArray.add(String.format("%1$s [%2$s]", trackDescription.name, trackDescription.id));
            }

            adapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);

            adapter.setDropDownViewResource(R.layout.simple_spinner);

            // No selection is set, so the spinner shows its first entry.
            subtitles.setAdapter(adapter);

        }

        // Each spinner's surrounding layout shows a highlight drawable while the spinner has focus
        // and drops it on focus loss.
        final TextInputLayout spinnerAspectRatioLayout = view.findViewById(R.id.aspect_ratio_layout);

        aspect_ratio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerAspectRatioLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerAspectRatioLayout.setBackground(null);
                }
            }
        });

        final TextInputLayout spinnerAudioDelayLayout = view.findViewById(R.id.audioDelay_layout);

        audio_delay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerAudioDelayLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerAudioDelayLayout.setBackground(null);
                }
            }
        });

        final TextInputLayout spinnerAudioTrackLayout = view.findViewById(R.id.audio_track_layout);

        audio_track.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerAudioTrackLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerAudioTrackLayout.setBackground(null);
                }
            }
        });

        final TextInputLayout spinnerSubtitlesLayout = view.findViewById(R.id.subtitles_layout);

        subtitles.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerSubtitlesLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerSubtitlesLayout.setBackground(null);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // set focus to the audio delay spinner
                Spinner firstView = view.findViewById(R.id.audio_delay);
                // set focus on the spinner control
                firstView.setFocusable(true);
                firstView.setFocusableInTouchMode(true);
                firstView.requestFocus();
            }
        });

        dialog.show();
    }

    /**
     * Applies the dialog's string choices, changing each setting only when it differs from the
     * player's current value. The track and delay steps each sit in their own try block, so a
     * choice that does not parse is printed and skipped without stopping the others.
     */
    private void setPlayerFromAlertDialog(String szScaleType, String szTrackId, String szSpuTrackId, String szDelay) {

        // set scale type
        String scaleType = this.mMediaPlayer.getAspectRatio();

        // With no ratio set on the player, choosing "Default" makes no call. Otherwise the ratio
        // is set when it differs, ignoring case: current "16:9" with choice "4:3" sets 4:3.
        if(((scaleType == null) && (!szScaleType.equalsIgnoreCase("Default"))) || ((scaleType != null) && (!scaleType.equalsIgnoreCase(szScaleType)))) {
            this.mMediaPlayer.setAspectRatio(szScaleType);
        }

        // set track id
        try {
            int trackId = mMediaPlayer.getAudioTrack();

            // The id is the text between the last "[" and the next "]", so "Commentary [EN] [3]"
            // gives "3". A null choice, as with an empty track list, throws and is caught below.
            String szValue = szTrackId.substring(szTrackId.lastIndexOf("[") + 1);

            szTrackId = szValue.substring(0, szValue.indexOf("]"));

            int iTrackId = Integer.parseInt(szTrackId);

            if (iTrackId != trackId) {
                this.mMediaPlayer.setAudioTrack(iTrackId);
            }
        }
        catch (Exception Ex) {
            Ex.printStackTrace();
        }

        // set subtitle track id
        try {

            // szSpuTrackId is null when the subtitle spinner has no adapter, and subtitles are
            // then left unchanged.
            if(szSpuTrackId != null) {

                int trackId = mMediaPlayer.getSpuTrack();

                String szValue = szSpuTrackId.substring(szSpuTrackId.lastIndexOf("[") + 1);

                szSpuTrackId = szValue.substring(0, szValue.indexOf("]"));

                int iSpuTrackId = Integer.parseInt(szSpuTrackId);

                if (iSpuTrackId != trackId) {
                    this.mMediaPlayer.setSpuTrack(iSpuTrackId);
                }
            }

        }
        catch (Exception Ex) {
            Ex.printStackTrace();
        }

        // audio delay
        try {
            long iDelay = this.mMediaPlayer.getAudioDelay();

            // Choosing "Default" makes parsing throw, which leaves the delay unchanged. The
            // choice is in seconds and the player's delay in microseconds.
            long iNewDelay = Long.parseLong(szDelay) * 1000000;

            // Choosing "2" gives 2,000,000 microseconds, which is set only when the player's
            // current delay differs.
            if (iNewDelay != iDelay) {
                this.mMediaPlayer.setAudioDelay(iNewDelay);
            }
        }
        catch (Exception Ex) {
            Ex.printStackTrace();
        }

    }


    /**
     * Receives player events. The weak reference keeps this listener, which the player holds, from
     * keeping the activity reachable on its own. Error and end of media release the player, and
     * the first Playing event after start seeks to the resume position.
     */
    private static class PlayerEventListener implements MediaPlayer.EventListener {

        private WeakReference<VlcPlayerActivity> mOwner;

        public PlayerEventListener(VlcPlayerActivity owner) {
            mOwner = new WeakReference<VlcPlayerActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            VlcPlayerActivity player = mOwner.get();

            switch(event.type) {
                // Error and end both release the player and save the play time. The activity stays
                // open with no player until the next createPlayer.
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "Media Player Error, re-try");
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.TimeChanged:
                    break;
                case MediaPlayer.Event.Playing:

                    // Seeks only once: the stored position is cleared afterward, so later Playing
                    // events do not seek again. The position is set both as a time and as a
                    // fraction of the length, so 90,000 ms of a 3,600,000 ms stream gives 0.025.
                    if((player.previousKnownLocation != null) && (player.previousKnownLocation > 0)) {
                        player.mMediaPlayer.setTime(player.previousKnownLocation);
                        player.mMediaPlayer.setPosition((float)player.previousKnownLocation / player.mMediaPlayer.getLength());

                        player.previousKnownLocation = null;
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
