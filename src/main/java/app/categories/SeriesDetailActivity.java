/*
 * Shows one item of a series, taken from the "mediaitem" parcelable extra, with a header and a
 * one-column list built by SeriesDetailAdapter. The optional "name", "smallpic" and "largepic"
 * extras supply the parent series title and the two images, loaded through the shared Picasso
 * instance.
 */
package app.categories;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.iptv.data.MediaItem;
import app.iptv.data.AppConfig;
import app.player.dialog.ViewUtils;

public class SeriesDetailActivity extends AppCompatActivity {

    private MediaItem mediaItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_item_detail_series_season_detail);
        ViewUtils.setBackground(findViewById(R.id.rootactivity));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        final Intent starterIntent = getIntent();
        mediaItem = starterIntent.getParcelableExtra("mediaitem");

        // The hasExtra checks leave each value null when its extra is absent, and later code uses
        // that null to pick the title form and to decide whether to load the header image.
        String seriesDetailName = starterIntent.hasExtra("name") ? starterIntent.getStringExtra("name") : null;
        String smallPic = starterIntent.hasExtra("smallpic") ? starterIntent.getStringExtra("smallpic") : null;
        String largePic = starterIntent.hasExtra("largepic") ? starterIntent.getStringExtra("largepic") : null;


        ImageView backgroundImage = findViewById(R.id.background);
        AppConfig.picasso.load(largePic)
                .fit()
                .into(backgroundImage);

        TextView nameTextView = findViewById(R.id.so_txtGeneralInfoName);
        // With a series name, the title joins both parts, so "Show" and "Season 1" become "Show -
        // Season 1"; without one, only the item name shows.
        if (seriesDetailName == null) {
            nameTextView.setText(mediaItem.getName());
        } else {
            nameTextView.setText(
                    String.format(
                            "%s - %s",
                            seriesDetailName,
                            mediaItem.getName())
            );
        }
        ImageView mainImageView = findViewById(R.id.so_seriesHeaderimageView);
        if (smallPic != null)
            AppConfig.picasso.load(smallPic).into(mainImageView);

        RecyclerView detailList = findViewById(R.id.seriesDetailList);
        SeriesDetailAdapter adapterSeriesDetailList = new SeriesDetailAdapter(mediaItem);
        detailList.setAdapter(adapterSeriesDetailList);
        // A single column makes the grid a vertical list, and the adapter also receives the layout
        // manager.
        int numberOfColumns = 1;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberOfColumns);
        adapterSeriesDetailList.setGridLayoutManager(gridLayoutManager);
        detailList.setLayoutManager(gridLayoutManager);
        detailList.setHasFixedSize(true);

        // Gives the list focus at start, so remote or keyboard navigation begins there.
        detailList.requestFocus();
    }
}
