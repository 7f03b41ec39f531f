/*
 * Runs the category browser: on each resume it either runs a full data refresh or, when the stored
 * refresh stamp is under a day old, goes straight to fetching the category list for the chosen
 * media type. Both fetches are PortalTask instances given this activity as their TaskCallback, and
 * the dataSource field lets processFinish tell which stage answered, so a finished refresh records
 * its time and chains into the list fetch. The list stage drops hidden items, sorts by name,
 * merges entries whose names match ignoring case by summing their sub counts, and binds the result
 * to a two-column grid. A search box forwards a submitted query, the media type and the
 * comma-joined allowed domains to the search screen.
 */
package app.categories;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

import app.iptv.data.AppConfig;
import app.iptv.data.ConfigStore;
import app.iptv.data.MediaItem;
import app.iptv.data.Domain;
import app.player.dialog.FocusHandlers;
import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;
import app.player.dialog.ViewUtils;

/**
 Shows the categories in a two column grid.

 Data is first loaded with source 7, then the list is
 shown from source 8.
 */
public class CategoriesActivity2 extends AppCompatActivity implements TaskCallback {
    /**
     * Visible items from the latest source 8 result, sorted by name; it still holds name
     * duplicates, while filteredList holds the merged list the grid shows.
     */
    LinkedList<MediaItem> fullList;
    Context context;
    /**
     * 0 until a task starts; set to 7 or 8 just before each task runs so processFinish can tell
     * which stage produced its result.
     */
    int dataSource = 0;
    /**
     * Built once in onCreate and shared by the search launcher and the grid adapter.
     */
    LinkedList<String> domainsToUse = null;
    LinkedList<MediaItem> filteredList;
    /**
     * 0 means no pending scroll; processFinish consumes a non-zero value once and resets it.
     */
    int position = 0;
    /**
     * Stays -1 when the intent carries no "type" extra, in which case no hint is set and no type
     * is forwarded to the search.
     */
    int type = -1;

    /**
     * Searches depth first and returns the first EditText in child order, or null when none exists
     * or any exception is thrown along the way.
     */
    private EditText getEditText(Context context, View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup v = (ViewGroup) view;

                for (int k=0;k<v.getChildCount();k++) {
                    EditText tv = this.getEditText(context, v.getChildAt(k));
                    // The instanceof test doubles as a null check, because a subtree without an
                    // EditText returns null and the search moves on to the next child.
                    if(tv instanceof EditText) {
                        return(tv);
                    }
                }
                return(null);
            } else {
                if(view instanceof EditText) {
                    Log.d("TAG", "found edit text");
                    return((EditText)view);
                } else {
                    return(null);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return(null);
        }
    }

    /**
     * Shared by the reload button and onPostResume; it only starts the refresh task, and the grid
     * is filled later when processFinish chains into the list stage.
     */
    private void loadData() {
        try {
            ViewUtils.addProgressBar(this, R.id.rootactivity);
            ViewUtils.cToast("Loading data", this, this, Toast.LENGTH_SHORT);
            // Must be set before execute so the callback sees stage 7 when the result arrives.
            dataSource = 7;
            PortalTask portalTask = new PortalTask(this, 7, this.getFilesDir().
                    getAbsolutePath(), this);
            portalTask.execute();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_m_v_categories);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        RecyclerView categoriesRecyclerView = findViewById(R.id.categories_recyclerview);
        // Gives the grid initial focus so d-pad navigation starts there rather than in the search
        // box.
        categoriesRecyclerView.requestFocus();

        this.context = this;

        Intent passedIntent = getIntent();
        if (passedIntent.hasExtra("type")) {
            //Type is 4 for series and 2 for movies.
            type = passedIntent.getIntExtra("type", -1);
        }

        ConstraintLayout layout = findViewById(R.id.rootactivity);
        ViewUtils.setBackground(layout);

        ImageView reloadButton = findViewById(R.id.amv_categories_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        reloadButton.setOnFocusChangeListener(FocusHandlers.ImageCmdButtonsHandler);


        ImageView gotoSettings = findViewById(R.id.amv_categories_settings);
        gotoSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            }
        });
        gotoSettings.setOnFocusChangeListener(FocusHandlers.ImageCmdButtonsHandler);


        //Collect the URLs of the validated domains whose auth is "1".
        domainsToUse = new LinkedList<>();
        for (Domain d : AppConfig.DOMAINS) {
            if (d.isValidate()) {
                // The null check keeps equals from being called on a missing auth value; only the
                // exact string "1" qualifies.
                if (d.getAuth() != null) {
                    if (d.getAuth().equals("1")) {
                        domainsToUse.add(d.getUrl());
                    }
                }
            }
        }

        // Any type other than 4 or 2, including the default -1, keeps whatever hint the layout
        // defines.
        final SearchView searchView = findViewById(R.id.mediaitem_list_listsearch);
        //Depending on what the list to display is, set the hint text.
        if (type  == 4) {
            searchView.setQueryHint("Search All Series");
        } else if (type == 2) {
            searchView.setQueryHint("Search All Movies");
        }

        //Get the edit text control so it's color can be changed.
        final EditText editText = getEditText(this, searchView);

        // Text changes are ignored; only a submit acts, and the editor action listener below calls
        // this same submit method directly.
        SearchView.OnQueryTextListener queryTextListener =
        new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return(false);
            }

            public boolean onQueryTextSubmit(final String query) {
                //Create an intent to start the search list activity.
                Intent intent = new Intent(context, SearchListActivity.class);
                //Provide the query parameter.
                intent.putExtra("query", query);

                //Provide a comma separated list of domains to display.
                StringBuffer domainBuffer = new StringBuffer();
                // Joins the URLs with commas and no spaces, so two domains "a" and "b" give "a,b"
                // and an empty list gives "".
                for (String s : domainsToUse) {
                    if (domainBuffer.length() > 0) {
                        domainBuffer.append(",");
                    }
                    domainBuffer.append(s);
                }
                //Pass the list type on to the search.
                if (type  == 4) {
                    intent.putExtra("type", 4);
                } else if (type == 2) {
                    intent.putExtra("type", 2);
                }
                intent.putExtra("domains", domainBuffer.toString());

                //Force the focus onto something to keep the search
                //view from maintaining the selected control.
                RecyclerView categoriesRecyclerView = findViewById(R.id.categories_recyclerview);
                categoriesRecyclerView.requestFocus();

                //Launch the activity that actually performs the search
                context.startActivity(intent);

                // Returning false leaves the query unhandled so the SearchView still performs its
                // default submit behaviour.
                return(false);
            }
        };
        //Add handler to capture the query.
        searchView.setOnQueryTextListener(queryTextListener);

        // With no EditText inside the SearchView, none of the colouring, key or focus handling
        // below is attached.
        if (editText != null) {
            //Force the white color on the editText control.
            editText.setTextColor(Color.WHITE);
            editText.setHintTextColor(Color.parseColor("#FF808080"));

            //Create handler and attach it to the search view.
            TextView.OnEditorActionListener listener = (v, actionId, event) -> {
                // The submit moves focus to the grid, the keyboard is then hidden using the window
                // token of whatever now has focus, and focus is put back on the edit text last.
                queryTextListener.onQueryTextSubmit(searchView.getQuery().toString());
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                editText.requestFocus();
                // Returning false lets the default editor action handling still run after the
                // search is launched.
                return false;
            };
            editText.setOnEditorActionListener(listener);

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // The d-pad centre key clears the text and forces the keyboard up, and the
                    // event is consumed.
                    if (i == KeyEvent.KEYCODE_DPAD_CENTER) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        editText.setText("");
                        return(true);
                    }
                    // Every other key returns false so typing and d-pad navigation out of the box
                    // keep working.
                    return(false);
                }
            });

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // The highlighted drawable marks the focused search box; losing focus restores
                    // the plain one.
                    if (focused) {
                        searchView.setBackground(view.getResources().getDrawable(R.drawable.searchbox_highlighted, null));
                    } else {
                        searchView.setBackground(view.getResources().getDrawable(R.drawable.searchbox, null));
                    }
                }
            });

            // Starts the edit text with the unfocused background before any focus change has
            // fired.
            editText.setBackground(editText.getResources().getDrawable(R.drawable.searchbox, null));
        }
    }

    /**
     * Runs after every resume, including returns from settings or search, so the list is fetched
     * again each time this screen comes back.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        ConfigStore cfg = new ConfigStore();
        cfg.setThePath(this.getFilesDir().getAbsolutePath());
        String lastLoad = cfg.retrieveConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD, null);
        // A missing or blank stamp means no refresh has ever finished, so a full load runs.
        if (lastLoad == null || lastLoad.trim().length() == 0) {
            ViewUtils.cToast("Loading data", this, this, Toast.LENGTH_SHORT);
            loadData();
        } else {
            Long now = System.currentTimeMillis();
            Long lastLoadTime = 0L;
            try {
                // A stored value that is not a number throws here and is caught below, and in that
                // case no task is started.
                lastLoadTime = Long.parseLong(lastLoad);
                //Data loaded within the last day is shown as is.
                if (now - lastLoadTime < 86400000) {
                    // 86400000 ms is 24 hours: a stamp 23 hours old takes this branch and fetches
                    // the list only, one 25 hours old calls loadData for a full refresh.
                    try {
                        ViewUtils.addProgressBar(this, R.id.rootactivity);
                        dataSource = 8;
                        PortalTask portalTask = new PortalTask(this, 8, this.getFilesDir().
                                getAbsolutePath(), this);
                        // Only list tasks are given the media type; the refresh task started by
                        // loadData gets none.
                        portalTask.setMediaItemType(type);
                        portalTask.execute();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    loadData();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
        // Puts focus back on the grid whichever branch ran.
        RecyclerView categoriesRecyclerView = findViewById(R.id.categories_recyclerview);
        categoriesRecyclerView.requestFocus();
    }

    /**
     * Both stages report here; a null result is ignored, leaving the progress bar and the current
     * grid as they are.
     */
    @Override
    public void processFinish(LinkedList allPrograms) {
        if(allPrograms!=null) {
            if (dataSource == 7) {
                ConfigStore cfg = new ConfigStore();
                cfg.setThePath(this.getFilesDir().getAbsolutePath());
                // Saved as the decimal millisecond count, the form onPostResume parses with
                // Long.parseLong.
                cfg.storeConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD,
                        String.format("%s", System.currentTimeMillis()), null);
                try {
                    ViewUtils.addProgressBar(this, R.id.rootactivity);
                    // The refresh result itself is not shown; it only triggers the list fetch with
                    // the media type set.
                    dataSource = 8;
                    PortalTask portalTask = new PortalTask(this, 8, this.getFilesDir().
                            getAbsolutePath(), this);
                    portalTask.setMediaItemType(type);
                    portalTask.execute();
                } catch (Exception f) {
                    f.printStackTrace();
                }

            } else {
                // The only place the progress bar is removed.
                ViewUtils.removeProgressBar(this, R.id.rootactivity);

                // The list is edited in place from here on, so fullList and the task's returned
                // list are the same object.
                this.fullList = (LinkedList<MediaItem>) allPrograms;
                //Filter the fullList and remove all
                // hidden items
                LinkedList<MediaItem> hidden = new LinkedList<>();
                // Hidden items are collected first and removed afterwards, since removing from a
                // LinkedList while iterating it with for-each throws
                // ConcurrentModificationException.
                for (MediaItem m : this.fullList) {
                    if (!m.isVisible()) {
                        hidden.add(m);
                    }
                }
                for (MediaItem m : hidden) {
                    this.fullList.remove(m);
                }
                //Sort the entire list before showing it to the user.
                Collections.sort(this.fullList, new Comparator<MediaItem>() {
                    @Override
                    public int compare(MediaItem mediaItem, MediaItem t1) {
                        // String.compareTo is case sensitive and compares char values, so "apple"
                        // sorts after "Zoo" because 'a' (97) is greater than 'Z' (90).
                        return(mediaItem.getName().compareTo(t1.getName()));
                    }
                });

                // Keys are upper-cased names; each value is the sum of the sub counts of that
                // name's later duplicates, not of its first occurrence.
                Hashtable<String,Integer> countsByName = new Hashtable<>();

                //Find duplicates and remove them.
                LinkedList<MediaItem> toRemove = new LinkedList<>();
                //Names seen more than once are marked for removal
                //and their sub counts are added up.
                for(MediaItem thisItem : fullList) {
                    Log.d("KEY", String.format("[%1$s]", thisItem.getName().toUpperCase()));
                    // Upper-casing makes "Drama" and "DRAMA" one name; the item met first in
                    // sorted order is kept and every later one goes to toRemove.
                    if (countsByName.containsKey(thisItem.getName().toUpperCase())) {
                        //If you ever get here, it means that duplicate entries were
                        //found and cumulative counts can/should be made.

                        toRemove.add(thisItem);
                        Integer total = countsByName.get(thisItem.getName().toUpperCase());
                        int count = 0;
                        //Get the count associated with this item.
                        try {
                            // A sub count that does not parse as an integer, or is null, adds 0.
                            count = Integer.parseInt(thisItem.getSubCount());
                        }catch(Exception e) { /* Nothing */ }
                        countsByName.put(thisItem.getName().toUpperCase(), total + count);
                    } else {
                        // The first sighting seeds 0 because its own count is added in the second
                        // pass over the kept items.
                        countsByName.put(thisItem.getName().toUpperCase(), 0);
                    }
                }

                // A separate list is built so fullList keeps every visible item, duplicates
                // included.
                this.filteredList = new LinkedList<>();
                this.filteredList.addAll(this.fullList);
                for(MediaItem mi : toRemove) {
                    this.filteredList.remove(mi);
                }
                // Each kept item's own count is added to the collected total, so counts of 3 and 5
                // under one name show 8. An item with no duplicate keeps its own count.
                for(MediaItem mi : this.filteredList) {
                    if (countsByName.containsKey(mi.getName().toUpperCase())) {
                        Integer sub = countsByName.get(mi.getName().toUpperCase());

                        int count = 0;
                        //Get the count associated with this item.
                        try {
                            count = Integer.parseInt(mi.getSubCount());
                        } catch(Exception e) { /* Nothing */ }

                        // setSubCount changes the MediaItem object itself, which fullList also
                        // holds, so the merged total shows there too.
                        mi.setSubCount(String.format("%s", sub + count));
                    }
                }



                ConfigStore cfg = new ConfigStore();
                cfg.setThePath(this.getFilesDir().getAbsolutePath());
                String countOnMenu = cfg.retrieveConfigItem(AppConfig.CONFIG_KEY_COUNTONMENU, null);
                // With no stored setting, counts default to off; only the exact value "on" enables
                // them.
                if (countOnMenu == null) {
                    countOnMenu = "off";
                }

                RecyclerView rv = findViewById(R.id.categories_recyclerview);
                CategoryGridAdapter categoriesAdapter = new CategoryGridAdapter(this.filteredList);
                rv.setAdapter(categoriesAdapter);
                categoriesAdapter.setDomainsToUse(domainsToUse);

                //If show counts is turned on, show them.
                categoriesAdapter.setShowSubCount(countOnMenu.equals("on"));

                //pixelWidth sets the card size.
                //getDisplayMetrics() returns the full screen dimension.
                //Take 80% of the width.
                //Divide by 2 for 2 columns
                //Take 95% of that for the card size.
                categoriesAdapter.setPixelWidth((this.getApplicationContext().getResources().
                        getDisplayMetrics().widthPixels / 100 * 80 / 2 / 100 * 95));
                // Two columns, matching the halving in the card width calculation above.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
                rv.setLayoutManager(layoutManager);
                categoriesAdapter.setGridLayoutManager(layoutManager);
                rv.setPadding(5,5,5,5);

                ConstraintSet s = new ConstraintSet();
                ConstraintLayout layout = findViewById(R.id.rootactivity);
                s.clone(layout);
                // Pins the media_item_name view's right and end edges to the parent in the root
                // layout.
                s.connect(R.id.media_item_name, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                s.connect(R.id.media_item_name, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                s.applyTo(layout);

                // Tells the RecyclerView that adapter content changes do not alter its own size,
                // so it can skip re-measuring itself.
                rv.setHasFixedSize(true);

                //Reset the position now that the data has been laid out.
                if(this.position!=0) {
                    // Applied only once the new adapter is in place; resetting to 0 keeps later
                    // reloads from jumping to the same spot again.
                    categoriesAdapter.scrollToOriginalPosition(position);
                    this.position = 0;
                }
            }
        }
    }

    /**
     * The stored value takes effect on the next list result that reaches processFinish.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void updateStatus(String msg) {
        // Posted to the UI thread so this can be called from a thread that must not touch views
        // directly.
        CategoriesActivity2.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout pb = findViewById(R.id.rootactivity);
                TextView tv = pb.findViewWithTag("progressBarText");
                // Depends on a view tagged "progressBarText" existing under the root layout; if
                // none is found, tv is null and this call throws.
                tv.setText(msg);
            }
        });
    }
}
