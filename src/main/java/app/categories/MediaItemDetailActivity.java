/*
 * Shows the details of one movie and starts its playback. onCreate reads the MediaItem and Domain
 * extras, wires a click and a long click on the plot text, and runs a PortalTask that calls back
 * into processFinish, which fills the title, rating, credits, images and watched tick.
 * onPostResume reloads the last stored play position from ConfigStore under the key
 * "<domain>_<id>", and fireIntent(Class) uses that value to offer a resume. Playback goes to an
 * in-app player activity, to one of two fixed external packages through fireMXIntent, or to a
 * system chooser. setWatched and clearWatched write the watched flag through ConfigStore at
 * thePath, so onCreate must have set thePath before either runs.
 */
package app.categories;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;

import app.iptv.data.ConfigStore;
import app.iptv.data.Domain;
import app.iptv.data.MediaItem;
import app.iptv.data.AppConfig;
import app.player.dialog.ViewUtils;
import app.player.dialog.FocusHandlers;
import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;
import app.player.dialog.PlayerDialog;
import app.iptv.categories.player.PlayerCallback;
import app.iptv.categories.player.VodPlayActivity;
import app.iptv.categories.player.VlcPlayerActivity;

public class MediaItemDetailActivity extends AppCompatActivity implements TaskCallback, PlayerCallback {
    Context context;
    MediaItem mediaItem;
    /**
     * Detail record returned by PortalTask; it is null until processFinish receives a non-null
     * result.
     */
    MediaItem mediaItemInformation;
    Domain domain;

    PlayerDialog playerDialog = null;

    String vod_Id;
    String stream_extension;
    String name;

    /**
     * Files-directory path set in onCreate and given to ConfigStore by setWatched and
     * clearWatched.
     */
    private String thePath;

    /**
     * Stored play position in milliseconds, read in onPostResume; null when nothing has been
     * loaded yet, and reset to null after the resume dialog launches a player.
     */
    private Long lastKnownPosition = null;

    /**
     * Builds the stream URL as "<urlAndPort>/movie/<user>/<password>/<id>.<ext>" and lets the
     * system pick any viewer; for id 42 and extension "mkv" it ends in "/42.mkv" with type
     * video/x-matroska. Unlike the other launch paths, it does not mark the item watched.
     */
    private void fireIntent() {
        Uri uri =
                Uri.parse(
                        String.format(
                                "%s/movie/%s/%s/%s.%s",
                                domain.getURLAndPort(),
                                domain.getUserName(),
                                domain.getPassword(),
                                mediaItem.getId(),
                                mediaItem.getExtension()
                        )
                );

        // Any extension other than mp4, avi or mkv leaves the type null, so the intent carries
        // only the URI.
        String mimeType = null;

        if (mediaItem.getExtension().equalsIgnoreCase("mp4")) {
            mimeType = "video/mp4";
        } else if (mediaItem.getExtension().equalsIgnoreCase("avi")) {
            mimeType = "video/x-msvideo";
        } else if (mediaItem.getExtension().equalsIgnoreCase("mkv")) {
            mimeType = "video/x-matroska";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);

        // A null resolution means no installed activity accepts this URI and type; startActivity
        // would then throw ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, null));
        } else {
            ViewUtils.cToast("No viable player found.", this, context, Toast.LENGTH_SHORT);



        }
    }



    /**
     * Reverses setWatched: it stores watched=false for the item and hides the tick.
     */
    @Override
    public void clearWatched() {
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(thePath);
        mediaItem.setWatched(false);

        configStore.updateWatchedMediaItem(mediaItem);

        ImageView greenTick = findViewById(R.id.mediaitem_detail_greentick);
        greenTick.setVisibility(View.INVISIBLE);
    }

    /**
     * A null class goes to the external chooser. Any other class gets an explicit intent carrying
     * the "mediaitem" and "domain" extras, and the item is marked watched before the launch,
     * whatever the outcome.
     */
    @Override
    public void fireIntent(final Class classToFireFor) {
        if (classToFireFor == null) {
            //no player class given, let the system choose an external player
            fireIntent();
        } else {
            final Intent intent = new Intent(this, classToFireFor);

            intent.putExtra("mediaitem", mediaItem);
            intent.putExtra("domain", domain);

            //record as watched.
            setWatched();

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // "Yes" passes the stored position under "lastknownposition", and "No"
                            // passes 0, so the player starts from the beginning.
                            intent.putExtra("lastknownposition", lastKnownPosition);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            intent.putExtra("lastknownposition", 0);
                            break;
                    }

                    // The position is cleared before the launch; onPostResume reloads it from the
                    // store when this activity comes back.
                    lastKnownPosition = null;
                    startActivity(intent);
                }
            };

            // The threshold is 10 seconds. A stored 9 500 ms launches at once with no position
            // extra, while 65 000 ms shows the dialog.
            if (lastKnownPosition != null && lastKnownPosition > 10_000L) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                String msg = String.format("Continue from [%s]?",  ViewUtils.formatTimeFromMillis(lastKnownPosition));

                builder.setMessage(msg).setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            } else {
                startActivity(intent);
            }
        }


    }

    @Override
    public void fireMXIntent() {
        boolean failed = false;


        //record as watched.
        setWatched();

        Uri uri =
                Uri.parse(
                        String.format(
                                "%s/movie/%s/%s/%s.%s",
                                domain.getURLAndPort(),
                                domain.getUserName(),
                                domain.getPassword(),
                                mediaItem.getId(),
                                mediaItem.getExtension()
                        )
                );

        String mimeType = null;

        if (mediaItem.getExtension().equalsIgnoreCase("mp4")) {
            mimeType = "video/mp4";
        } else if (mediaItem.getExtension().equalsIgnoreCase("avi")) {
            mimeType = "video/x-msvideo";
        } else if (mediaItem.getExtension().equalsIgnoreCase("mkv")) {
            mimeType = "video/x-matroska";
        }

        PackageManager pm = context.getPackageManager();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Setting the package restricts resolution to that single app, so no chooser appears.
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setDataAndType(uri, "video/*");

            // Resolution uses the whole intent, stream and type included, as a player's filters
            // may ask for both. A null result sends control to the second package.
            ComponentName componentName = intent.resolveActivity(pm);

            if (componentName != null) {
                // Grants the target app read access to the data URI for this launch.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                failed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }

        // If the second package does not resolve either, nothing starts and no message is shown.
        if (failed) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.mxtech.videoplayer.ad");
                intent.setDataAndType(uri, "video/*");

                ComponentName componentName = intent.resolveActivity(pm);

                if (componentName != null) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public PackageManager getPM() {
        return context.getPackageManager();
    }

    /**
     * Status text from the task is ignored; this screen shows no progress.
     */
    @Override
    public void updateStatus(String text) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_item_detail);
        // The screen is locked to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ViewUtils.setBackground(findViewById(R.id.rootactivity));

        // The activity is kept as context before the listeners are set, because the listeners and
        // the launch methods read it.
        context = this;

        Intent intent = getIntent();


        mediaItem = intent.getParcelableExtra("mediaitem");
        domain = intent.getParcelableExtra("domain");

        TextView plotTextView = findViewById(R.id.mediaitem_detail_plot);

        plotTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A new dialog is built on each long press. The clear-watched choice is added only
                // while the tick is showing.
                playerDialog = new PlayerDialog(context);

                ImageView greenTick = findViewById(R.id.mediaitem_detail_greentick);

                if (greenTick != null && greenTick.getVisibility() == View.VISIBLE) {
                    playerDialog.showClearWatched();
                }


                playerDialog.show();

                return true;
            }
        });

        plotTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A single click picks the player from AppConfig.DEFAULT_PLAYER. Any value not
                // matched here falls back to VlcPlayerActivity.
                if (AppConfig.DEFAULT_PLAYER == AppConfig.CONFIG_PREFERRED_PLAYER_VLC) {
                    fireIntent(VlcPlayerActivity.class);
                } else if (AppConfig.DEFAULT_PLAYER == AppConfig.CONFIG_PREFERRED_PLAYER_EXO) {
                    fireIntent(VodPlayActivity.class);
                } else if (AppConfig.DEFAULT_PLAYER == AppConfig.CONFIG_PREFERRED_PLAYER_MX) {
                    fireMXIntent();
                } else {
                    fireIntent(VlcPlayerActivity.class);
                }
            }
        });

        // At this point only the long-click listener could have assigned playerDialog, and it has
        // not run yet, so the plot text takes focus each time onCreate runs.
        if (playerDialog == null) {
            plotTextView.requestFocus();
        }

        thePath = getFilesDir().getAbsolutePath();


        try {
            // The task reports back through processFinish on this activity. If building or
            // starting it throws, the error is printed and the detail views keep their layout
            // defaults.
            PortalTask portalTask = new PortalTask(this, 3, getFilesDir().getAbsolutePath(), this);
            portalTask.setMediaItemType(2);

            portalTask.setDomain(domain);
            portalTask.setMediaItem(mediaItem);
            portalTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on every resume, including the return from a player, so a position stored meanwhile
     * under "<domain>_<id>" is picked up. A missing or non-numeric entry throws, and the exception
     * is swallowed, leaving the previous value in place.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        //get last known marker for returning a play point

        try {
            ConfigStore cs = new ConfigStore();
            cs.setThePath(this.context.getFilesDir().getAbsolutePath());

            this.lastKnownPosition = Long.parseLong(cs.retrieveConfigItem(String.format("%s_%s", mediaItem.getDomain(), mediaItem.getId()), null));
        } catch (Exception e) {

        }

        TextView lastWatchedPositionTextView = findViewById(R.id.mediaitem_last_watched_position);

        if (this.lastKnownPosition != null && this.lastKnownPosition >= 10_000) {
            lastWatchedPositionTextView.setVisibility(View.VISIBLE);
            long millis = this.lastKnownPosition;

            // Example: 3 723 000 ms gives 3 723 s, which is 1 hour, 2 minutes and 3 seconds, shown
            // as "01:02:03".
            long inSeconds = millis / 1000L;

            int hours = (int)(inSeconds / 60 / 60);
            int minutes = (int)(inSeconds / 60 % 60);
            long seconds = inSeconds % 60;

            lastWatchedPositionTextView.setText(String.format("Last watched position: %02d:%02d:%02d", hours, minutes, seconds));
        } else {
            lastWatchedPositionTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both methods take a View so they can serve as click handlers, and each always launches its
     * fixed in-app player.
     */
    public void playMovie(View view) {
        fireIntent(VlcPlayerActivity.class);
    }

    public void playMovieexo(View view) {
        fireIntent(VodPlayActivity.class);
    }


    @Override
    public void processFinish(LinkedList result) {


        // With no result, only a toast appears, and the fields keep their layout defaults.
        if (result == null) {
            ViewUtils.cToast("Information couldn't be loaded. If this persists please contact your supplier.", this, this.context, Toast.LENGTH_SHORT);

            return;
        }

        // Only the first element is used, and it is cast to MediaItem.
        mediaItemInformation = (MediaItem) result.getFirst();

        TextView movieText = findViewById(R.id.mediaitem_detail_title);
        RatingBar movieRatingBar = findViewById(R.id.mediaitem_detail_rating);
        if (mediaItemInformation.getRating() != null) {
            try {
                if (mediaItemInformation.getRating().length() > 0) {
                    // The rating is scaled by 50/100, so "8.4" becomes 4.2 stars; a parse failure
                    // sets 0.
                    movieRatingBar.setRating(Float.parseFloat(mediaItemInformation.getRating()) / 100.0f * 50.0f);
                }
            } catch (Exception ex) {
                movieRatingBar.setRating(0.0f);
                ex.printStackTrace();
            }
        }
        // A blank name or the literal "null" falls back to the name field, and only when that
        // field is set.
        if (mediaItemInformation.getName() == null || mediaItemInformation.getName().trim().length() == 0 || mediaItemInformation.getName().equalsIgnoreCase("null")) {

            if (name != null) {
                movieText.setText(name);
            }
        } else {
            movieText.setText(mediaItemInformation.getName());
        }

        TextView sourceDomainText = findViewById(R.id.mediaitem_detail_sourcedomain);
        sourceDomainText.setText("Service: " + domain.getName());


        TextView movieTextDirector = findViewById(R.id.mediaitem_detail_director);
        movieTextDirector.setText("Director(s): " + mediaItemInformation.getDirector());

        TextView movieReleaseDate = findViewById(R.id.mediaitem_detail_releasedate);
        movieReleaseDate.setText("Released: " + mediaItemInformation.getStartDateTime());

        TextView movieDuration = findViewById(R.id.mediaitem_detail_duration);
        // The literal string "null" counts as missing and shows "N/A".
        if (mediaItemInformation.getLength() != null && !mediaItemInformation.getLength().equalsIgnoreCase("null")) {
            movieDuration.setText("Duration: " + mediaItemInformation.getLength());
        } else {
            movieDuration.setText("Duration: N/A");
        }

        TextView movieTextActors = findViewById(R.id.mediaitem_detail_actors);
        movieTextActors.setText("Actor(s): " + mediaItemInformation.getActors());

        TextView moviePlot = findViewById(R.id.mediaitem_detail_plot);

        moviePlot.setText(String.format("Plot: %s\n\nClick once to play, and long click to bring up the list of players.\n\n", mediaItemInformation.getDescription()));

        ImageView movieSmallImage = findViewById(R.id.mediaitem_detail_smallimage);
        ImageView movieBackgroundImage = findViewById(R.id.mediaitem_detail_backgroundimage);


        if (mediaItemInformation.getSmallImage() != null && mediaItemInformation.getSmallImage().trim().length() > 0) {
            AppConfig.picasso.load(mediaItemInformation.getSmallImage()).fit().into(movieSmallImage);
        }

        if (mediaItemInformation.getLargeImage() != null && mediaItemInformation.getLargeImage().trim().length() > 0) {
            Log.d("BACKGROUND", String.format("{%s}", mediaItemInformation.getLargeImage()));
            // The background falls back from the item's large image, to the global
            // BACKGROUNDIMAGE, to BACKGROUNDCOLOR. Color.parseColor throws
            // IllegalArgumentException on an unrecognised colour string.
            AppConfig.picasso.load(mediaItemInformation.getLargeImage()).fit().into(movieBackgroundImage);
        } else {
            if (AppConfig.BACKGROUNDIMAGE != null && AppConfig.BACKGROUNDIMAGE.trim().length() > 0) {
                AppConfig.picasso.load(AppConfig.BACKGROUNDIMAGE).fit().into(movieBackgroundImage);
            } else {
                movieBackgroundImage.setBackgroundColor(Color.parseColor(AppConfig.BACKGROUNDCOLOR));
            }
        }

        moviePlot.setOnFocusChangeListener(FocusHandlers.TextViewHandler);
        moviePlot.requestFocus();

        // The border is drawn only if the request actually won focus. Later focus changes go
        // through FocusHandlers.TextViewHandler.
        if (moviePlot.hasFocus()) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(8, getResources().getColor(R.color.white));
            drawable.setCornerRadius(5);

            moviePlot.setBackground(drawable);
        }

        //note if we have watched this movie.
        ImageView greenTick = findViewById(R.id.mediaitem_detail_greentick);
        // The tick follows the item passed in the intent, not the fetched detail record.
        if (mediaItem.isWatched()) {
            greenTick.setVisibility(View.VISIBLE);
        } else {
            greenTick.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the flag on the intent's item, saves it, and shows the tick. Callers run this before
     * launching, so the item counts as watched even when no player starts.
     */
    public void setWatched() {
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(thePath);
        mediaItem.setWatched(true);

        configStore.updateWatchedMediaItem(mediaItem);

        ImageView greenTick = findViewById(R.id.mediaitem_detail_greentick);
        greenTick.setVisibility(View.VISIBLE);

    }
}
