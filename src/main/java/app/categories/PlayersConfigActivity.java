/*
 * Shows a settings screen where the user picks the default video player with three radio buttons
 * and, once a background portal load completes, adjusts a list of categories through a visibility
 * adapter. onCreate reads the parental-control flag and the stored player from a ConfigStore
 * rooted at the app's files directory. It checks the matching button and wires each button to save
 * its choice and copy it into the static AppConfig.DEFAULT_PLAYER. It then shows a progress bar
 * and starts a PortalTask with this activity as its TaskCallback, which later receives status text
 * and the loaded list.
 */
package app.categories;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.LinkedList;

import app.iptv.data.AppConfig;
import app.iptv.data.ConfigStore;
import app.iptv.data.MediaItem;
import app.player.dialog.FocusHandlers;
import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;
import app.player.dialog.ViewUtils;

public class PlayersConfigActivity extends AppCompatActivity implements TaskCallback {
    private Context context;
    /**
     * Selects what PortalTask loads; onCreate sets it to 8 just before the task is built.
     */
    int dataSource = 0;
    LinkedList<MediaItem> fullList;
    /**
     * True unless the stored value is absent or exactly "off"; handed to the adapter as its
     * parental lock once data arrives.
     */
    boolean parentalControl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_players_config);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.context = this;

        ViewUtils.setBackground(findViewById(R.id.rootactivity));

        final ConfigStore configStore = new ConfigStore();
        configStore.setThePath(getFilesDir().getAbsolutePath());
        String parentalControlStr = configStore.retrieveConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, null);
        // Any stored value other than "off", including an unexpected one, turns the lock on.
        if (parentalControlStr == null || parentalControlStr.equals("off")) {
            parentalControl = false;
        } else {
            parentalControl = true;
        }
        String defaultPlayerStr = configStore.retrieveConfigItem(AppConfig.CONFIG_KEY_DEFAULTPLAYER, null);
        if (defaultPlayerStr == null) {
            defaultPlayerStr = AppConfig.CONFIG_PREFERRED_PLAYER_VLC;
        }
        // Tracks whether the stored value matched one of the three buttons; a value matching none
        // leaves every button unchecked until the fallback below.
        boolean configured = false;
        RadioButton vlc = findViewById(R.id.config_dp_vlc);
        if (defaultPlayerStr.equals(AppConfig.CONFIG_PREFERRED_PLAYER_VLC)) {
            // The button is checked before its listener is attached, so restoring the saved state
            // does not write it back to the store.
            vlc.setChecked(true);
            configured = true;
        }
        vlc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked is handled; being unchecked writes nothing.
                if (isChecked) {
                    configStore.storeConfigItem(AppConfig.CONFIG_KEY_DEFAULTPLAYER, AppConfig.CONFIG_PREFERRED_PLAYER_VLC, null);
                    AppConfig.DEFAULT_PLAYER = AppConfig.CONFIG_PREFERRED_PLAYER_VLC;
                }
            }
        });
        vlc.setOnFocusChangeListener(FocusHandlers.RadioButtonHandler);
        RadioButton exo = findViewById(R.id.config_dp_exo);
        if (defaultPlayerStr.equals(AppConfig.CONFIG_PREFERRED_PLAYER_EXO)) {
            exo.setChecked(true);
            configured = true;
        }
        exo.setOnFocusChangeListener(FocusHandlers.RadioButtonHandler);
        exo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    configStore.storeConfigItem(AppConfig.CONFIG_KEY_DEFAULTPLAYER, AppConfig.CONFIG_PREFERRED_PLAYER_EXO, null);
                    AppConfig.DEFAULT_PLAYER = AppConfig.CONFIG_PREFERRED_PLAYER_EXO;
                }
            }
        });
        RadioButton mxDefaultPlayer = findViewById(R.id.mxDefaultPlayer);
        if (defaultPlayerStr.equals(AppConfig.CONFIG_PREFERRED_PLAYER_MX)) {
            mxDefaultPlayer.setChecked(true);
            configured = true;
        }
        mxDefaultPlayer.setOnFocusChangeListener(FocusHandlers.RadioButtonHandler);
        mxDefaultPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    configStore.storeConfigItem(AppConfig.CONFIG_KEY_DEFAULTPLAYER, AppConfig.CONFIG_PREFERRED_PLAYER_MX, null);
                    AppConfig.DEFAULT_PLAYER = AppConfig.CONFIG_PREFERRED_PLAYER_MX;
                }
            }
        });

        // The VLC listener is already attached here, so checking the button also stores VLC and
        // updates AppConfig.DEFAULT_PLAYER; the explicit store then writes the same value again.
        if (!configured) {
            vlc.setChecked(true);
            configStore.storeConfigItem(AppConfig.CONFIG_KEY_DEFAULTPLAYER, AppConfig.CONFIG_PREFERRED_PLAYER_VLC, null);
        }
        try {
            // The bar must exist before the task runs: updateStatus finds its text by the tag
            // "progressBarText" and processFinish removes it.
            ViewUtils.addProgressBar(this, R.id.rootactivity);
            dataSource = 8;
            // Results come back through processFinish and updateStatus, because this activity is
            // passed as the callback.
            new PortalTask(this, dataSource, getFilesDir().getAbsolutePath(), this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish(LinkedList data) {
        // The bar is removed even when data is null, in which case the list is never populated.
        ViewUtils.removeProgressBar(this, R.id.rootactivity);
        if (data != null) {
            fullList = data;
            LinkedList<String> nameList = new LinkedList<>();
            // Matches are collected first and removed afterwards, since removing from fullList
            // inside the for-each loop would throw ConcurrentModificationException.
            LinkedList<MediaItem> itemsToRemove = new LinkedList<>();
            for (MediaItem mediaItem : fullList) {
                // Exact, case-sensitive match, so [News, All, Sports] becomes [News, Sports] while
                // "all" stays.
                if (mediaItem.getName().equals("All")) {
                    itemsToRemove.add(mediaItem);
                } else {
                    nameList.add(mediaItem.getName());
                }
            }
            for (MediaItem mediaItem : itemsToRemove) {
                fullList.remove(mediaItem);
            }

            // String.compareTo orders by character code, so uppercase names sort before lowercase
            // ones: "Zoo" comes before "apple".
            fullList.sort(new Comparator<MediaItem>() {
                @Override
                public int compare(MediaItem o1, MediaItem o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            RecyclerView recyclerView = findViewById(R.id.playersconfig_recyclerview);
            // create an adapter and add it to the recycler view
            CategoryVisibilityAdapter categoryAdapter = new CategoryVisibilityAdapter(fullList);
            categoryAdapter.setContext(this);
            recyclerView.setAdapter(categoryAdapter);
            categoryAdapter.setParentalLock(parentalControl);

            // A one-column grid lays the categories out as a single vertical list.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
            recyclerView.setPadding(5, 5, 5, 5);
            recyclerView.setHasFixedSize(true);
            recyclerView.requestFocus();
        }
    }

    @Override
    public void updateStatus(String status) {
        // Relies on the progress bar added in onCreate still being in the layout to find the text
        // view.
        ConstraintLayout constraintLayout = findViewById(R.id.rootactivity);
        TextView progressText = constraintLayout.findViewWithTag("progressBarText");
        progressText.setText(status);
    }
}
