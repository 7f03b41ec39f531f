/*
 * Plays a single on-demand video full screen in landscape with ExoPlayer and drives it from a
 * remote, from touch and from the on-screen controller. onCreate reads the media item, domain,
 * optional type and resume position from the Intent, and initializePlayer builds the stream URL,
 * the player and the controller listeners. Keys go through dispatchKeyEvent, and touches go
 * through the touch and long-click listeners. Both can cycle subtitle or audio language through
 * the shared DefaultTrackSelector and change the shared volume field. The player is built in
 * onStart or onResume and released in onStop or onPause, depending on API level. releasePlayer
 * saves the position to ConfigStore and into previousKnownLocation, so the next build resumes from
 * there.
 */
package app.iptv.categories.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import java.util.LinkedList;

import app.categories.R;
import app.iptv.data.ConfigStore;
import app.iptv.data.MediaItem;
import app.iptv.data.Domain;
import app.player.dialog.VolumeDialog;
import app.player.dialog.TaskCallback;

public class VodPlayActivity extends AppCompatActivity implements TaskCallback {
    @Override
    public void processFinish(LinkedList result) {

    }

    @Override
    public void updateStatus(String status) {

    }

    /**
     * Screen coordinates of the latest ACTION_DOWN; only the X value is read, to pick the subtitle
     * half or the audio half of the screen.
     */
    private float[] lastTouchDownXY = new float[2];
    /**
     * Set when a held touch has already cycled a track, so the matching ACTION_UP is consumed. It
     * is cleared on the next down or on that up.
     */
    private boolean processedLongPressEvent = false;

    /**
     * Reuses the overlay while it is showing and lets it step its own level. Otherwise it builds a
     * new one seeded from volume as a percentage, so 0.51 becomes 51.
     */
    private void increaseAudio(){
        if(volumeDialog!=null && volumeDialog.isShowing()){
            volumeDialog.increaseVolume();
        }else {
            volumeDialog = new VolumeDialog(this);
            volumeDialog.setCurrentVolume((int) (volume*100));
            volumeDialog.setTimeToSleep(5000);
            volumeDialog.startDialog();
            // show the dialog at the bottom
            Window window = volumeDialog.getWindow();
            WindowManager.LayoutParams windowLayoutParams= window.getAttributes();
            windowLayoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(windowLayoutParams);
            // FLAG_NOT_FOCUSABLE keeps key input with the activity, so repeated DPAD presses still
            // reach dispatchKeyEvent while the overlay is visible.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.show();
        }
        // Puts focus back on the player view after the overlay opens, so the next remote key lands
        // on the playback screen.
        findViewById(R.id.playerView).requestFocus();
    }

    /**
     * Mirrors increaseAudio, except that a showing overlay is stepped down instead of up.
     */
    private void decreaseAudio(){
        if(volumeDialog!=null && volumeDialog.isShowing()){
            volumeDialog.decreaseVolume();
        }else {
            volumeDialog = new VolumeDialog(this);
            volumeDialog.setCurrentVolume((int) (volume*100));
            volumeDialog.setTimeToSleep(5000);
            volumeDialog.startDialog();
            // show the dialog at the bottom
            Window window = volumeDialog.getWindow();
            WindowManager.LayoutParams windowLayoutParams= window.getAttributes();
            windowLayoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(windowLayoutParams);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.show();
        }
        findViewById(R.id.playerView).requestFocus();
    }

    /**
     * Switches subtitles by preferred language. It records the id of the selected text track ("-1"
     * if none), then picks the first text group after it, so with text groups A, B and C and B
     * selected, C is chosen, and after C subtitles go off. Because the choice is by language, two
     * groups that share a language cannot be told apart.
     */
    private void cycleSubs(){
        String currentSubLanguage = "-1";
        int i = 0;
        TrackSelectionArray trackSelectionArray = player.getCurrentTrackSelections();
        for(i=0; i<trackSelectionArray.length;i++){
            if(trackSelectionArray.get(i)!=null){
                // Only the first format of each group is checked. Its MIME type must start with
                // "text", and its id is what the second loop matches against.
                if(trackSelectionArray.get(i).getTrackGroup().getFormat(0).sampleMimeType.startsWith("text")){
                    currentSubLanguage = trackSelectionArray.get(i).getTrackGroup().getFormat(0).id;
                    break;
                }
            }
        }
        TrackGroupArray trackGroups = player.getCurrentTrackGroups();
        boolean nextAvailable = false;

        int firstDetectedSub = 0;
        boolean doneFirstPass = false;
        for(i=0;i<trackGroups.length;i++){
            if(trackGroups.get(i)!=null){
                if(trackGroups.get(i).getFormat(0).sampleMimeType.startsWith("text")){
                    // Used only as a flag: any value above zero means at least one text group
                    // exists, which decides whether "Subtitles off" may be shown.
                    firstDetectedSub = i+1;
                    // With no subtitle currently selected, the first text group found is chosen
                    // and the loop stops.
                    if(currentSubLanguage.equals("-1")){
                        trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                                .setPreferredTextLanguage(trackGroups.get(i).getFormat(0).language));
                        nextAvailable = true;
                        Toast.makeText(this, String.format("Subtitles changed to [%s]", trackGroups.get(i).getFormat(0).language), Toast.LENGTH_SHORT).show();
                        break;
                    }else{
                        if(!doneFirstPass){
                            // The groups up to and including the current one are skipped. If the
                            // current id never matches, no later group is picked and subtitles are
                            // switched off.
                            doneFirstPass = currentSubLanguage.equals(trackGroups.get(i).getFormat(0).id);
                        }else{
                            trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                                    .setPreferredTextLanguage(trackGroups.get(i).getFormat(0).language));
                            nextAvailable = true;
                            Toast.makeText(this, String.format("Subtitles changed to [%s]", trackGroups.get(i).getFormat(0).language), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
            }
        }
        // Reached when the current subtitle was the last text group or was not found. A null
        // preferred language clears the preference, but only when the stream has any text group at
        // all.
        if(!nextAvailable){
            if(firstDetectedSub>0){
                trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                        .setPreferredTextLanguage(null));
                Toast.makeText(this, "Subtitles off", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Start time in milliseconds of the current touch hold; -1 means no hold is being timed.
     */
    private Long startPressed = -1L;

    /**
     * Cycles audio tracks by preferred language, following the same walk as cycleSubs, but it
     * wraps instead of turning off. With audio groups A, B and C and C selected, no later group
     * exists, so the fallback picks A again. With only one audio group, each call sets that same
     * language again.
     */
    private void cycleAudio(){
        String currentTag = "-1";
        int i = 0;
        TrackSelectionArray trackSelectionArray = player.getCurrentTrackSelections();
        for(i=0; i<trackSelectionArray.length;i++){
            if(trackSelectionArray.get(i)!=null){
                if(trackSelectionArray.get(i).getTrackGroup().getFormat(0).sampleMimeType.startsWith("audio")){
                    currentTag = trackSelectionArray.get(i).getTrackGroup().getFormat(0).id;
                    break;
                }
            }
        }
        TrackGroupArray trackGroups = player.getCurrentTrackGroups();
        boolean nextAvailable = false;

        int firstDetectedLanguage = 0;
        String firstDetectedLanguageName = null;
        boolean doneFirstPass = false;
        for(i=0;i<trackGroups.length;i++){
            if(trackGroups.get(i)!=null){
                if(trackGroups.get(i).getFormat(0).sampleMimeType.startsWith("audio")){
                    // Counts the audio groups seen so far. Only the first one's language is kept,
                    // as the wrap-around target.
                    firstDetectedLanguage += 1;
                    if(firstDetectedLanguage == 1){
                        firstDetectedLanguageName = trackGroups.get(i).getFormat(0).language;
                    }
                    if(currentTag.equals("-1")){
                        trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                                .setPreferredAudioLanguage(trackGroups.get(i).getFormat(0).language));
                        nextAvailable = true;
                        Toast.makeText(this, String.format("Audio changed to [%s]", trackGroups.get(i).getFormat(0).language), Toast.LENGTH_SHORT).show();
                        break;
                    }else{
                        if(!doneFirstPass){
                            doneFirstPass = currentTag.equals(trackGroups.get(i).getFormat(0).id);
                        }else{
                            trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                                    .setPreferredAudioLanguage(trackGroups.get(i).getFormat(0).language));
                            nextAvailable = true;
                            Toast.makeText(this, String.format("Audio changed to [%s]", trackGroups.get(i).getFormat(0).language), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
            }
        }
        // No later audio group was found, so the first audio language is applied, provided the
        // stream has any audio group.
        if(!nextAvailable){
            if(firstDetectedLanguage>0) {
                trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                        .setPreferredAudioLanguage(firstDetectedLanguageName));
                Toast.makeText(this, String.format("Audio set to [%s]", firstDetectedLanguageName), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private PlayerView playerView;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private MediaItem mediaItem;
    private Domain domain;
    private DefaultTrackSelector trackSelector;
    private Context context;
    private String type;
    private String streamId;
    private String extension;
    private ImageButton mPauseButton;
    private ImageButton mPlayButton;
    private ImageButton mFfwdButton;
    private ImageButton mRewButton;

    /**
     * Carried across releasePlayer and initializePlayer so a rebuilt player keeps the play or
     * pause state it had.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;

    private VolumeDialog volumeDialog;
    /**
     * Player volume in the range 0 to 1, starting at half. Keys change it here first, and the
     * overlay is seeded from it.
     */
    private float volume = 0.5f;

    /**
     * Holds half the display width in pixels, set in initializePlayer. A touch X below it counts
     * as the left half (subtitles), and anything else as the right half (audio).
     */
    private int screenWidth;
    /**
     * Only key-up events act here. Play/pause is remapped to cycling subtitles, and rewind to
     * cycling audio.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = true;

        if(event.getAction() == KeyEvent.ACTION_UP) {
            // With the controller showing, center goes to super so the focused controller button
            // gets it. Otherwise the first press only reveals the controller. The key is consumed
            // either way.
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER){
                if(playerView.isControllerVisible()){
                    super.dispatchKeyEvent(event);
                }else {
                    playerView.showController();
                }
                return true;
            }
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                // Each key-up moves the volume by 0.01, within 0 to 1, and the overlay starts from
                // the new value.
                volume=Math.min(volume+0.01f, 1f);
                player.setVolume(volume);
                increaseAudio();
                return true;
            }

            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN){
                // Lowered by 0.01 and floored at 0, then applied to the player before the overlay
                // is updated.
                volume=Math.max(volume-0.01f, 0f);
                player.setVolume(volume);
                decreaseAudio();
                return true;
            }

            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                // Back first closes the controller, and only a second back, with the controller
                // hidden, finishes the activity.
                if(playerView.isControllerVisible()){
                    playerView.hideController();
                }else {
                    finish();
                }
                return true;
            }
            if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                //play pause
                cycleSubs();
            }
            else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                //rewind
                cycleAudio();
            }
            else{ handled = false;}
        }else if(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND){
            //do not handle return true - ignore
        }else{handled = false;}

        // Any key not consumed above goes to the default dispatch.
        if(!handled ) {
            super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply playerView and the controller views that initializePlayer looks
        // up by id.
        setContentView(R.layout.activity_vodplay);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        playerView = findViewById(R.id.playerView);
        context = this;
        Intent i = getIntent();
        mediaItem = i.getParcelableExtra("mediaitem");
        domain = i.getParcelableExtra("domain");
        // Without a type extra, type stays null, and initializePlayer uses the movie path.
        if(i.hasExtra("type")){
            type = i.getStringExtra("type");
        }
        // The resume position chosen on the detail screen; 0 or none starts from the beginning.
        previousKnownLocation = i.getLongExtra("lastknownposition", 0);
    }

    /**
     * Builds a fresh player for each start or resume, so trackSelector is replaced each time.
     * cycleSubs and cycleAudio always act on the selector of the current player.
     */
    private void initializePlayer() {
        trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
        RenderersFactory renderer = new DefaultRenderersFactory(this);
        MediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        LoadControl loadControl = new DefaultLoadControl.Builder().build();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        AnalyticsCollector analyticsCollector = new AnalyticsCollector(Clock.DEFAULT);
        player = new SimpleExoPlayer.Builder(context, renderer, trackSelector, mediaSourceFactory, loadControl, bandwidthMeter, analyticsCollector).build();


        player.setVolume(volume);
        Uri uri;
        if (type == null) {
            // Stream URL pattern: URL and port, then movie, user name, password, and the item id
            // with its extension.
            uri = Uri.parse(String.format("%s/movie/%s/%s/%s.%s", domain.getURLAndPort(), domain.getUserName(), domain.getPassword(), mediaItem.getId(), mediaItem.getExtension()));
        } else {
            // With a type given, that type string takes the place of the movie segment in the same
            // pattern.
            uri = Uri.parse(String.format("%s/%s/%s/%s/%s.%s", domain.getURLAndPort(), type, domain.getUserName(), domain.getPassword(), mediaItem.getId(), mediaItem.getExtension()));
        }


        // The arguments are the user-agent string, an 8000 ms connect timeout, an 8000 ms read
        // timeout, and permission to follow redirects that switch between http and https.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                "SampleTvPlayer",
                8000,
                8000,
                true
        );
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // MP4 and fragmented MP4 edit lists are ignored, so sample times are read as stored in the
        // file.
        extractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
        extractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
        MediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
        playerView.setPlayer(player);
        // prepare is called with resetPosition true, which starts at zero. The seek to the saved
        // position must therefore come after it.
        player.prepare(source,true, true);
        // Null or zero means no saved position, so playback starts at the beginning.
        if(previousKnownLocation!=null && previousKnownLocation>0) {
            player.seekTo(previousKnownLocation);
        }
        player.setPlayWhenReady(playWhenReady);
        // Only reports an error the player already holds at this moment; it is logged and the
        // setup continues.
        ExoPlaybackException e = player.getPlayerError();
        if(e!=null){
            e.printStackTrace();
        }

        final PlayerControlView playerControlView = findViewById(R.id.exoplayercontrolview);

        mPauseButton = findViewById(R.id.exo_pause);
        mPlayButton = findViewById(R.id.exo_play);
        mFfwdButton = findViewById(R.id.exo_ffwd);
        mRewButton = findViewById(R.id.exo_rew);

        // Each controller button gets a highlight drawable while focused and a fully transparent
        // background when not, so the remote user can see which button has focus.
        mPauseButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });
        // Acts on key-up only. Keys not listed leave handled false, so normal focus navigation
        // still applies.
        mPauseButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent evt) {
                boolean handled = false;
                switch(evt.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                            if(player.isPlaying()){
                                player.setPlayWhenReady(false);
                            }else{
                                player.setPlayWhenReady(true);
                            }
                        }else if(keyCode == KeyEvent.KEYCODE_BACK){
                            playerControlView.hide();
                        }else{break;}
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        mPlayButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });
        mPlayButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent evt) {
                boolean handled = false;
                switch(evt.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                            if(player.isPlaying()){
                                player.setPlayWhenReady(false);
                            }else{
                                player.setPlayWhenReady(true);
                            }
                        }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                            mRewButton.requestFocus();
                        }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                            mFfwdButton.requestFocus();
                        }else if(keyCode == KeyEvent.KEYCODE_BACK){
                            playerControlView.hide();
                        }else{break;}
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        mFfwdButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });
        mFfwdButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent evt) {
                boolean handled = false;
                switch(evt.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // Jumps 5000 ms forward, so 60000 becomes 65000. The controller is
                            // shown and focus stays here so repeated presses keep seeking.
                            long position = player.getCurrentPosition() + 5000;
                            player.seekTo(position);
                            playerControlView.show();
                            mFfwdButton.requestFocus();
                        }
                        else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                            mPauseButton.requestFocus();
                        }else if(keyCode == KeyEvent.KEYCODE_BACK){
                            playerControlView.hide();
                        }else{break;}
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        mRewButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    v.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted, null));
                }else{
                    v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }
            }
        });
        mRewButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent evt) {
                boolean handled = false;
                switch(evt.getAction()) {
                    case KeyEvent.ACTION_UP:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // Jumps 5000 ms back from the current position, so 65000 becomes
                            // 60000. Focus stays on rewind.
                            long position = player.getCurrentPosition() - 5000;
                            player.seekTo(position);
                            playerControlView.show();
                            mRewButton.requestFocus();
                        }
                        else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                            // The target follows the playback state, since the ExoPlayer
                            // controller shows the pause button while playing and the play button
                            // otherwise.
                            if(player.isPlaying()){
                                mPauseButton.requestFocus();
                            }else {
                                mPlayButton.requestFocus();
                            }
                        }else if(keyCode == KeyEvent.KEYCODE_BACK){
                            playerControlView.hide();
                        }else{break;}
                        handled = true;
                        break;
                }
                return handled;
            }
        });

        //Split screen for sub and audio selector
        int width;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // Half the width in pixels, for example 960 on a display 1920 wide.
        screenWidth = width/2;


        findViewById(R.id.playerView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastTouchDownXY[0] = event.getX();
                    lastTouchDownXY[1] = event.getY();

                    if(startPressed==-1){
                        startPressed = System.currentTimeMillis();
                    }
                    processedLongPressEvent = false;
                }else if(event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    if(startPressed>-1){
                        // For example, a down at x 300 on a 1920-wide display, held 3.2 s while
                        // moving, calls cycleSubs because 300 is below 960.
                        if(System.currentTimeMillis() - startPressed > 3000){
                            float X = lastTouchDownXY[0];
                            processedLongPressEvent = true;
                            if (X < screenWidth) {
                                cycleSubs();
                                startPressed = -1L;
                            } else {
                                cycleAudio();
                                startPressed = -1L;
                            }
                        }
                    }
                }else if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL){
                    // Lifting or a cancel ends the hold. If it already cycled a track, the event is
                    // consumed so it does not also count as a click.
                    startPressed = -1L;
                    if(processedLongPressEvent){
                        processedLongPressEvent = false;
                        return true;
                    }
                }
                return false;
            }
          }
        );

        // Standard long-press path, which chooses subtitles or audio by the X recorded at the last
        // down, using the same split as the touch hold.
        findViewById(R.id.playerView).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                float X = lastTouchDownXY[0];

                if(X < screenWidth){
                    cycleSubs();
                    return true;
                }else if(X >= screenWidth){
                    cycleAudio();
                    return true;
                }
                return false;
            }
                }
        );

    }

    /**
     * Resume position in milliseconds. It is set from the Intent in onCreate and overwritten on
     * each release, then read by initializePlayer.
     */
    private Long previousKnownLocation;
    /**
     * Does nothing to the player when none exists, so it is harmless to call twice. The volume
     * overlay is dismissed even then.
     */
    private void releasePlayer() {
        if (player != null) {
            try{
                // The content position is stored as text under the key domain underscore id in the
                // app's files directory. Any exception while saving is caught and ignored, so the
                // release still goes ahead.
                ConfigStore store = new ConfigStore();
                store.setThePath(context.getFilesDir().getAbsolutePath());
                store.storeConfigItem(String.format("%s_%s", mediaItem.getDomain(), mediaItem.getId()),
                    String.format("%s", player.getContentPosition()),
                    null
                );
            }catch(Exception e){}

            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            // A player built again after a stop goes on from here.
            previousKnownLocation = playbackPosition;
            currentWindow = player.getCurrentWindowIndex();
            // Released before the field is set to null, so onResume and onStart can tell that a
            // new player is needed.
            player.release();
            player = null;
        }
        if(volumeDialog!=null){
            volumeDialog.dismiss();
        }
    }

    /**
     * Before API 24 (N), the player lives from onResume to onPause; from N on, onStart and onStop
     * own it instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. It is applied again on each
     * resume, because the system can show the bars again while the activity is away.
     */
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // Before N the player is always built here. From N on, onStart normally built it already,
        // and the null check builds one only if none exists.
        if ((Util.SDK_INT < Build.VERSION_CODES.N || player == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on while the activity is visible; onStop clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From N on, the player is released when the activity is no longer visible, which also
        // saves the position for the next start.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
