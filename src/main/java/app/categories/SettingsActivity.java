/*
 * Builds a fixed settings menu of three entries, "Players", "General Config" and a version label,
 * and shows them through a CategoryAdapter in a two-column grid. Nothing is loaded, so
 * processFinish ignores its argument and updateStatus only writes to a view tagged
 * "progressBarText" if one exists.
 */
package app.categories;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.iptv.data.MediaItem;
import app.player.dialog.TaskCallback;
import app.player.dialog.ViewUtils;

public class SettingsActivity extends AppCompatActivity implements TaskCallback {

    Context context;
    int dataSource = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.context = this;

        ViewUtils.setBackground(findViewById(R.id.rootactivity));

        LinkedList<MediaItem> mediaItems = new LinkedList<>();

        MediaItem mediaItem = new MediaItem();
        mediaItem.setName("Players");
        mediaItems.addLast(mediaItem);

        mediaItem = new MediaItem();
        mediaItem.setName("General Config");
        mediaItems.addLast(mediaItem);

        mediaItem = new MediaItem();
        mediaItem.setName(String.format("v %s", "1.0.1"));
        mediaItems.addLast(mediaItem);

        RecyclerView recyclerView = findViewById(R.id.settings_recyclerview);
        CategoryAdapter categoryAdapter = new CategoryAdapter(mediaItems);
        recyclerView.setAdapter(categoryAdapter);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Integer division truncates at each step. For a 1920-pixel width: 1920/100 = 19, times 80
        // = 1520, halved = 760; then 760/100 = 7, times 95 = 665 pixels, below the exact 95% of
        // 722.
        int columnWidth = (displayMetrics.widthPixels / 100) * 80 / 2;
        categoryAdapter.setPixelWidth(columnWidth / 100 * 95);

        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setPadding(5, 5, 5, 5);
        // Copies the root layout's constraints, pins media_item_name's right and end edges to the
        // parent's, and applies the result back to the same layout.
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout constraintLayout = findViewById(R.id.rootactivity);
        constraintSet.clone(constraintLayout);
        constraintSet.connect(R.id.media_item_name, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.media_item_name, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.applyTo(constraintLayout);
        recyclerView.setHasFixedSize(true);
        recyclerView.requestFocus();
    }

    @Override
    public void updateStatus(String status) {
        ConstraintLayout constraintLayout = findViewById(R.id.rootactivity);
        TextView progressText = constraintLayout.findViewWithTag("progressBarText");
        progressText.setText(status);
    }

    @Override
    public void processFinish(LinkedList data) {
    }
}
