/*
 * Runs a search across the given domains and shows the matching media items in a five-column grid.
 * onCreate reads the query, an optional type and a comma-separated domain list from the launching
 * intent, then wires up the search box. performSearch starts a PortalTask with those values, both
 * on every onPostResume and on every submitted query. Results come back through processFinish,
 * which builds a fresh adapter, filters it by the last submitted query and restores once any
 * position set through setPosition.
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
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;
import app.player.dialog.ViewUtils;

public class SearchListActivity extends AppCompatActivity implements TaskCallback {
    private MediaItemAdapter adapter;
    private String categoryname = null;
    /**
     * Last submitted text, also used as a local filter on each new result list; it stays null
     * until the user submits, so the intent's initial query is not filtered locally.
     */
    private String actionedQuery = null;
    private int position = 0;
    /**
     * Current search text sent to PortalTask; it starts as the "query" extra and is replaced by
     * each submitted query.
     */
    private String query;
    private LinkedList<String> domainsToUse;
    /**
     * Passed to PortalTask as the type; it stays -1 when the intent has no "type" extra.
     */
    private int type = -1;
    private  int mediaItemType;

    // Recursively finds the first EditText inside the given view hierarchy.
    private EditText getEditText(Context c, View v) {
        // Searches depth-first: children are tried in order and the first match in any subtree
        // wins, while a leaf that is not an EditText yields null.
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {

                    View child = vg.getChildAt(i);

                    EditText editText = getEditText(c, child);
                    // instanceof is false for null, so this only skips subtrees that held no
                    // EditText.
                    if (editText instanceof EditText) {

                        return editText;
                    }
                }
            } else if (v instanceof EditText) {
                Log.d("TAG", "found edit text");
                return (EditText) v;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    private void performSearch() {
        try {
            // Starts an asynchronous request with the current query, domains and type, with
            // results delivered to processFinish; a failure to start is only logged and leaves the
            // grid as it was.
            PortalTask pt = new PortalTask(this, 16, getFilesDir().getAbsolutePath(), this);
            pt.setQuery(query);
            pt.setDomains(domainsToUse);
            pt.setType(type);
            pt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_item_list);
        ConstraintLayout layout = findViewById(R.id.rootactivity);
        ViewUtils.setBackground(layout);

        View view = findViewById(R.id.media_item_list_recyclerview);
        view.requestFocus();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = getIntent();
        if (intent.hasExtra("type")) type = intent.getIntExtra("type", -1);
        query = intent.getStringExtra("query");
        // The "domains" extra must be present because it is split directly; each comma-separated
        // piece becomes one entry.
        String[] str = intent.getStringExtra("domains").split(",");
        domainsToUse = new LinkedList<>();
        for (String s : str) {
            domainsToUse.add(s);
        }


        SearchView simpleSearchView = findViewById(R.id.mediaitem_list_listsearch); // inititate a search view
        EditText et = getEditText(this, simpleSearchView);
        // Shows the initial query in the box; the search for it already runs from onPostResume.
        if (intent.hasExtra("query")) {
            String q = intent.getStringExtra("query");
            if (q != null && q.trim().length() > 0) {
                et.setText(q);
            }
        }

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            // Stores the text both for the next request and for the local filter, then fetches
            // fresh results; an empty submission still searches with the empty string.
            private void search(String qq) {
                query = qq;
                actionedQuery = qq;
                performSearch();
            }
        };
        simpleSearchView.setOnQueryTextListener(listener);


        if (et != null) {
            et.setTextColor(Color.WHITE);
            et.setHintTextColor(Color.parseColor("#FF808080"));
            // The keyboard's action key sends the box's current text through the same submit path,
            // then hides the keyboard and keeps focus on the box.
            et.setOnEditorActionListener((v, actionId, event) -> {
                listener.onQueryTextSubmit(simpleSearchView.getQuery().toString());
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                et.requestFocus();

                return false;
            });
            et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A D-pad centre press forces the soft keyboard open and clears the box;
                    // returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                        et.setText("");
                        return true;
                    }
                    return false;
                }
            });

            // Switches the search box background between the highlighted and normal drawables as
            // focus moves.
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        simpleSearchView.setBackground(v.getResources().getDrawable(R.drawable.searchbox_highlighted, null));
                    } else {
                        simpleSearchView.setBackground(v.getResources().getDrawable(R.drawable.searchbox, null));
                    }
                }
            });
            et.setBackground(et.getResources().getDrawable(R.drawable.searchbox, null));
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ViewUtils.HideBars(getWindow(), false);
        // Searching on every resume means that returning to this screen repeats the current query,
        // including one submitted earlier.
        performSearch();
        View view = findViewById(R.id.media_item_list_recyclerview);
        if (!view.hasFocus()) view.requestFocus();
    }


    @Override
    public void processFinish(LinkedList result) {
        if (result != null) {

            RecyclerView recyclerView = findViewById(R.id.media_item_list_recyclerview);
            // Each new adapter is filtered again by actionedQuery, so the fetched results are also
            // narrowed locally by the same text.
            adapter = new MediaItemAdapter(result);
            if (actionedQuery != null && actionedQuery.trim().length() > 0) {
                adapter.filter(actionedQuery);
            }
            adapter.setContext(this);
            adapter.setParentRecyclerview(recyclerView);
            recyclerView.setAdapter(adapter);
            GridLayoutManager lm = new GridLayoutManager(this, 5);
            recyclerView.setLayoutManager(lm);
            adapter.setGridLayoutManager(lm);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any soft keyboard left open by the search box now that focus is on the grid.
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // A pending position is used once: after setPosition(7), the next load scrolls to 7
            // and resets the field to 0.
            if (position != 0) {
                adapter.scrollToOriginalPosition(position);
                position = 0;
            }
        }
    }

    @Override
    public void updateStatus(String status) {

    }

    /**
     * Records a grid position for processFinish to restore on its next run.
     */
    public void setPosition(int position) {
        this.position = position;
    }

}
