/*
 * Displays a series with its header image, an optional full-screen background, name, plot and the
 * name of the service it belongs to, then a grid of seasons loaded by a PortalTask. onCreate fills
 * the static parts from the "mediaitem" parcelable extra. The load is started from onPostResume,
 * so it runs again every time the activity resumes. processFinish marks seasons watched when all
 * their episodes are, then builds a new SeriesHeaderAdapter in a four-column grid.
 */
package app.categories;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.iptv.data.AppConfig;
import app.iptv.data.Domain;
import app.iptv.data.MediaItem;
import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;
import app.player.dialog.ViewUtils;

public class SeriesOverviewActivity extends AppCompatActivity implements TaskCallback {
    private Context context;
    private Domain domain;
    private MediaItem mediaItem;

    /**
     * Starts a source-14 PortalTask carrying the series id and item; the seasons arrive later in
     * processFinish, so the focus request here acts on whatever adapter the list already has.
     */
    private void retrieveExternalMediaItemSeriesData() {
        PortalTask mediaItemListTask;

        try {
            mediaItemListTask = new PortalTask(this, 14, getFilesDir().getAbsolutePath(), this);
            mediaItemListTask.setId(mediaItem.getIdStr());
            mediaItemListTask.setMediaItem(mediaItem);
            mediaItemListTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = findViewById(R.id.seriesHeaderList);
        recyclerView.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_item_detail_series_season_overview);
        ViewUtils.setBackground(findViewById(R.id.rootactivity));

        this.context = this;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = getIntent();
        this.domain = intent.getParcelableExtra("domain");

        this.mediaItem = intent.getParcelableExtra("mediaitem");
        ImageView imageView = findViewById(R.id.so_seriesHeaderimageView);
        AppConfig.picasso.load(this.mediaItem.getSmallImage()).into(imageView);

        // The background is loaded only for a non-blank URL; fit() scales the image to the view's
        // size.
        if (this.mediaItem.getLargeImage() != null && this.mediaItem.getLargeImage().trim().length() > 0) {
            ImageView backGround = findViewById(R.id.background);
            AppConfig.picasso.load(this.mediaItem.getLargeImage()).fit().into(backGround);
        }
        ((TextView) findViewById(R.id.so_txtGeneralInfoName)).setText(String.format("%s", this.mediaItem.getName()));
        ((TextView) findViewById(R.id.so_txtGeneralInfoPlots)).setText(String.format("Plot: %s", this.mediaItem.getDescription()));

        // Takes the first domain that is validated, has auth "1" and whose URL equals the item's
        // domain.
        String serviceName = null;
        for (Domain d : AppConfig.DOMAINS) {
            if (d.isValidate() && d.getAuth().equals("1")) {
                if (d.getUrl().equals(this.mediaItem.getDomain())) {
                    serviceName = d.getName();
                    break;
                }
            }
        }
        // Without a match the label is made INVISIBLE, which keeps its space in the layout.
        if (serviceName != null) {
            ((TextView) findViewById(R.id.so_txtService)).setText(String.format("Service: %s", serviceName));
        } else {
            ((TextView) findViewById(R.id.so_txtService)).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Returning to this screen therefore starts a new load, and processFinish replaces the
        // adapter.
        retrieveExternalMediaItemSeriesData();
        RecyclerView recyclerView = findViewById(R.id.seriesHeaderList);
        recyclerView.requestFocus();
    }

    @Override
    public void processFinish(LinkedList data) {
        // Watched flags are set before the adapter is built, so rows see them when first bound.
        validateIsWatched(data);
        RecyclerView recyclerView = this.findViewById(R.id.seriesHeaderList);
        SeriesHeaderAdapter seriesHeaderAdapter = new SeriesHeaderAdapter(data);
        seriesHeaderAdapter.setName(this.mediaItem.getName());
        seriesHeaderAdapter.setSmallPic(this.mediaItem.getSmallImage());
        if (this.mediaItem.getLargeImage() != null && this.mediaItem.getLargeImage().trim().length() > 0) {
            seriesHeaderAdapter.setLargePic(this.mediaItem.getLargeImage());
        }
        recyclerView.setAdapter(seriesHeaderAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter gets the same layout manager the list uses.
        seriesHeaderAdapter.setGridLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.requestFocus();
    }

    @Override
    public void updateStatus(String status) {
    }

    /**
     * A season with null or no episodes counts as all watched and is marked; the first unwatched
     * episode stops the scan. Flags are only ever set to true, so with episodes [watched,
     * unwatched] the season keeps whatever flag it already had.
     */
    public void validateIsWatched(LinkedList<MediaItem> seasons) {
        for (MediaItem season : seasons) {
            boolean parentAllWatched = true;
            if (season.getSubItems() != null && season.getSubItems().size() > 0) {
                for (MediaItem episode : season.getSubItems()) {
                    if (!episode.isWatched()) {
                        parentAllWatched = false;
                        break;
                    }
                }
            }
            if (parentAllWatched) {
                season.setWatched(true);
            }
        }
    }
}
