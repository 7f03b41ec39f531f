/*
 * Landscape home screen with series and VOD category tiles, a settings button, a reload button and
 * a search box. Data refresh is a two-step chain of PortalTask runs: loadData starts step 7, and
 * processFinish, on a non-null result, stores the load time and starts step 8. The step-8 result,
 * or any null result, ends the chain. The dataSource field is shared by loadData, onPostResume and
 * processFinish to know which step is running. Search submits open SearchListActivity with the
 * query and a comma-joined list of domain URLs.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.LinkedList;

import app.iptv.data.AppConfig;
import app.iptv.data.ConfigStore;
import app.iptv.data.Domain;
import app.iptv.data.MediaItem;
import app.player.dialog.FocusHandlers;
import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;
import app.player.dialog.ViewUtils;

public class CategoriesActivity extends AppCompatActivity implements TaskCallback {

    /**
     * Holds this activity so the anonymous listeners can build intents and start activities from
     * it.
     */
    Context context = null;

    LinkedList<MediaItem> fullList = null;
    LinkedList<MediaItem> filteredList = null;
    /**
     * Filled once in onCreate with the URLs of domains that validate and whose auth is "1"; read
     * on every search submit.
     */
    LinkedList<String>domainsToUse = null;

    /**
     * PortalTask step in flight: 7 or 8 while the chain runs, 0 when idle; it is set before each
     * execute so processFinish can tell which step returned.
     */
    int dataSource = 0;
    int position = 0;

    /**
     * Depth-first walk of the view tree that returns the first EditText found, or null if none;
     * here it reaches the text field inside the SearchView so it can be styled and given key
     * handling.
     */
    private EditText getEditText(Context c,View view)  {
        EditText ret = null;
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int k = 0; k < vg.getChildCount(); k++) {
                    ret = getEditText(c,vg.getChildAt(k));
                    // A child that yields null leaves ret null and the loop moves on, so only a
                    // match stops the walk early.
                    if (ret instanceof EditText) {
                        break;
                    }
                }
            } else if (view instanceof EditText) {
                Log.d("TAG", "found edit text");
                return (EditText) view;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Shows the spinner and a toast, then starts step 7; the result comes back through
     * processFinish because this activity is passed as the callback.
     */
    private void loadData() {
        try {
            ViewUtils.addProgressBar(this, R.id.rootactivity);
            ViewUtils.cToast("Loading data", this, this, Toast.LENGTH_SHORT);
            dataSource = 7;
            PortalTask pt = new PortalTask(this, 7, getFilesDir().getAbsolutePath(), this);
            pt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_m_v_categories_head);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        context = this;

        // Set the theme background
        ConstraintLayout root = findViewById(R.id.rootactivity);
        ViewUtils.setBackground(root);

        ImageView v = findViewById(R.id.amv_categories_reload);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadData();
            }
        });
        v.setOnFocusChangeListener(FocusHandlers.ImageCmdButtonsHandler);

        v = findViewById(R.id.amv_categories_settings);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Open the settings screen
                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            }

        });
        v.setOnFocusChangeListener(FocusHandlers.ImageCmdButtonsHandler);

        domainsToUse=new LinkedList<>();
        for(Domain d: AppConfig.DOMAINS) {
            // The null check on getAuth must come before equals, or a domain without auth would
            // throw.
            if(!d.isValidate() || d.getAuth() == null) continue;
            if(d.getAuth().equals("1")) {
                domainsToUse.add(d.getUrl());
            }
        }

        SearchView searchBox = findViewById(R.id.mediaitem_list_listsearch);
        EditText editText = getEditText(CategoriesActivity.this,searchBox);

        SearchView.OnQueryTextListener queryEditTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Example: domains "a" and "b" give the extra "a,b"; commas go only between
                // entries.
                Intent intent = new Intent(context, SearchListActivity.class);
                intent.putExtra("query", newText);
                StringBuffer sb = new StringBuffer();
                for(String s: domainsToUse) {
                    if(sb.length()>0) sb.append(",");
                    sb.append(s);
                }
                intent.putExtra("domains", sb.toString());

                AppCompatImageView vodCat = findViewById(R.id.amv_categories_head_vod);
                // Focus moves to the VOD tile before the search screen opens, so the search field
                // no longer holds it.
                vodCat.requestFocus();

                context.startActivity(intent);
                // Returning false leaves SearchView free to run its own default submit action as
                // well.
                return false;


            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        };

        searchBox.setOnQueryTextListener(queryEditTextListener);

        // If no EditText was found, the styling and key, editor and focus handlers below are all
        // skipped.
        if (editText != null) {
            editText.setTextColor(Color.WHITE);
            editText.setHintTextColor(Color.parseColor("#FF808080"));

            // The keyboard's action key is routed through the same submit path, using the
            // SearchView's current query, and then the keyboard is hidden.
            editText.setOnEditorActionListener((TextView textView, int id, KeyEvent e) ->  {

                queryEditTextListener.onQueryTextSubmit(searchBox.getQuery().toString());

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                editText.requestFocus();

                return false;
            });

            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // On a D-pad center press, the keyboard is forced up and the field is cleared;
                    // returning true consumes the key so it does nothing else.
                    if(i==KeyEvent.KEYCODE_DPAD_CENTER) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        editText.setText("");
                        return true;
                    }
                    return false;
                }
            });

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The highlight background goes on the whole SearchView, not just the inner
                    // field, while the field has focus.
                    if (b) {
                        searchBox.setBackground(view.getResources().getDrawable(R.drawable.searchbox_highlighted, null));
                    }
                    else {
                        searchBox.setBackground(view.getResources().getDrawable(R.drawable.searchbox, null));
                    }
                }
            });

            editText.setBackground(editText.getResources().getDrawable(R.drawable.searchbox, null));
        }


        AppCompatImageView seriesCat = findViewById(R.id.amv_categories_head_series);
        AppCompatImageView vodCat = findViewById(R.id.amv_categories_head_vod);

        seriesCat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoriesActivity2.class);
                // The series tile passes type 4; the VOD tile below passes 2. This is the only
                // difference between the two launches.
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });

        vodCat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoriesActivity2.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        // Focused tiles grow to 1.2 times their size and return to 1.0 when focus leaves.
        seriesCat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    seriesCat.setScaleX((float)1.2);
                    seriesCat.setScaleY((float)1.2);
                }
                else  {
                    seriesCat.setScaleX((float)1.0);
                    seriesCat.setScaleY((float)1.0);
                }
            }
        });

        vodCat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    vodCat.setScaleX((float)1.2);
                    vodCat.setScaleY((float)1.2);
                }
                else  {
                    vodCat.setScaleX((float)1.0);
                    vodCat.setScaleY((float)1.0);
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Don't reload every time...
        ConfigStore cs = new ConfigStore();
        cs.setThePath(this.getFilesDir().getAbsolutePath());
        // The stored value is the millisecond time written by processFinish after step 7 succeeds.
        String lastLoad = cs.retrieveConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD, null);
        if(lastLoad != null && lastLoad.trim().length()!= 0) {
            Long now = System.currentTimeMillis();
            Long lastload = 0L;
            try {
                lastload  = Long.parseLong(lastLoad);
                // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int. Example: a load stored
                // 90,000,000 ms ago reloads, while one stored 3,600,000 ms ago does not.
                if(now - lastload >= 24 * 3600 * 1000) {
                    loadData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // dataSource is 0 unless a load chain is still running, which is not started twice.
        else if (dataSource == 0) {
            ViewUtils.cToast("Loading data", this, this, Toast.LENGTH_SHORT);
            loadData();
        }

        // Each resume puts focus back on the VOD tile, so D-pad navigation starts from a known
        // place.
        AppCompatImageView vodCat = findViewById(R.id.amv_categories_head_vod);
        vodCat.requestFocus();
    }

    @Override
    public void processFinish(LinkedList output) {

        if(output != null) {
            if(dataSource == 7) {
                ConfigStore cs = new ConfigStore();
                cs.setThePath(this.getFilesDir().getAbsolutePath());
                // The time is saved when step 7 succeeds, before step 8 runs, so the 24-hour check
                // in onPostResume counts from that point even if step 8 later fails.
                cs.storeConfigItem(AppConfig.CONFIG_KEY_LASTDATALOAD,
                        String.format("%s", System.currentTimeMillis()), null);
                try {
                    ViewUtils.addProgressBar(this, R.id.rootactivity);
                    // dataSource switches to 8 before execute so that the next callback takes the
                    // ending branch.
                    dataSource = 8;
                    PortalTask pt = new PortalTask(this, 8, getFilesDir().getAbsolutePath(), this);
                    pt.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Reached only after a non-7 step returns, which ends the chain and lets a later
                // resume start one again.
                dataSource = 0;
                ViewUtils.removeProgressBar(this, R.id.rootactivity);
            }
        }
        else {
            // A failed step ends the chain too: the spinner goes, and a later resume may load
            // again.
            dataSource = 0;
            ViewUtils.removeProgressBar(this, R.id.rootactivity);
        }
    }

    public void setPosition(int p) {
        this.position = p;
    }

    @Override
    public void updateStatus(String status) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ConstraintLayout layout = findViewById(R.id.rootactivity);
                TextView text = layout.findViewWithTag("progressBarText");
                text.setText(status);
            }
        };
        runOnUiThread(runnable);
    }
}
