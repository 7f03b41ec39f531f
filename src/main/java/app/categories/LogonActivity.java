/*
 * Builds the landscape logon screen where the user enters credentials for each configured domain,
 * verifies them and marks which verified domains to use before moving on to CategoriesActivity.
 * onCreate fills shared static AppConfig values and starts a first PortalTask; every PortalTask
 * reports back through processFinish, which either chains another task, builds the per-domain
 * rows, or applies the result of a single verification. Each row is found again by view tags that
 * carry its generated id, and D-pad key listeners move focus across the rows using the up/down ids
 * linked after they are built. The fields verifyingDomain and verifyingView carry state from
 * validate to processFinish, and saveDomains persists domain changes through another PortalTask.
 */
package app.categories;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import app.iptv.data.AppConfig;
import app.iptv.data.ConfigStore;
import app.iptv.data.Domain;
import app.player.dialog.FocusHandlers;
import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;
import app.player.dialog.ViewUtils;

import protect.strings.StringDecryptor;

/**
 * Serves as the TaskCallback for every PortalTask it starts, so all task results and progress text
 * come back to processFinish and updateStatus on this activity.
 */
public class LogonActivity extends AppCompatActivity implements TaskCallback {
    /**
     * Always this activity: set in onCreate and again in onPostResume, then used by listeners and
     * helpers as the Context and as the LogonActivity cast target.
     */
    Context context;
    /**
     * The domain whose verification task is running; set by validate just before the task starts
     * and cleared once processFinish handles the single-entry result.
     */
    Domain verifyingDomain = null;
    /**
     * The inflated row of the domain being verified, so processFinish can put the tick image into
     * that row and no other.
     */
    View verifyingView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logon);

        // Locks the screen to landscape; the row layout and the left/right key handling assume the
        // fields sit side by side.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // These static AppConfig strings are filled from resources here, so code that reads them
        // depends on this activity having been created first.
        AppConfig.STRINGS_APP_NAME = getResources().getString(R.string.app_name);
        AppConfig.STRINGS_DOMAIN = getResources().getString(R.string.domain);
        // The apkloc resource is passed through StringDecryptor.decryptString before it is stored;
        // only the returned value goes into AppConfig.
        AppConfig.STRINGS_APKLOC = StringDecryptor.decryptString(getResources().getString(R.string.apkloc));

        AppConfig.STRINGS_DIALOG_TEXT = getResources().getString(R.string.dialog_text);
        AppConfig.STRINGS_DIALOG_YES = getResources().getString(R.string.dialog_text_yes);
        AppConfig.STRINGS_DIALOG_NO = getResources().getString(R.string.dialog_text_no);

        // The Picasso instance is built once and shared through AppConfig; it uses the application
        // context so the shared object does not hold on to this activity.
        if (AppConfig.picasso == null) {
            AppConfig.picasso = new Picasso.Builder(this.getApplicationContext())
                    .downloader(new OkHttp3Downloader(this.getApplicationContext()))
                    .build();
        }

        // DBPath is set to the app's private files directory, the same path handed to every
        // PortalTask below.
        AppConfig.DBPath = this.getFilesDir().getAbsolutePath();
        // The stored default player, as the very constant that the click handlers compare with.
        String defaultPlayer = new ConfigStore().retrieveConfigItem(AppConfig.CONFIG_KEY_DEFAULTPLAYER, null);
        AppConfig.DEFAULT_PLAYER = defaultPlayer != null ? defaultPlayer.intern() : AppConfig.CONFIG_PREFERRED_PLAYER_VLC;

        context = this;

        // Touch or click path for the logon button; the D-pad path for the same button is set up
        // later in processFinish.
        Button logon = findViewById(R.id.logon_logon);
        logon.setOnFocusChangeListener(FocusHandlers.ButtonHandler);
        logon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry is allowed only if some domain has auth equal to "1" (verified) and
                // isValidate true (ticked for use); a null entry or null auth is skipped, and an
                // empty list leaves canUse false.
                boolean canUse = false;
                for (Domain d: AppConfig.DOMAINS) {
                    if (d != null && d.getAuth() != null) {
                        if (d.getAuth().equals("1") && d.isValidate()) {
                            canUse = true;
                            break;
                        }
                    }
                }

                if (canUse) {
                    Intent i = new Intent(context, CategoriesActivity.class);
                    context.startActivity(i);
                } else {
                    ViewUtils.cToast("Please verify at least 1 domain and select it for use.", (LogonActivity) context, context, Toast.LENGTH_SHORT);
                }
            }
        });

        // The first task runs with mode 4 and reports back through processFinish; any exception
        // while starting it is only printed, which leaves the screen without domain rows.
        try {
            new PortalTask(this, 4, this.getFilesDir().getAbsolutePath(), this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Bars are hidden again on every resume, since returning from another activity can bring
        // them back.
        ViewUtils.HideBars(this.getWindow(), false);
        context = this;
    }

    @Override
    public void processFinish(LinkedList result) {
        // An empty result starts the follow-up task, a null one builds the domain list,
        // a single entry is the outcome of a verification.
        int size = result != null ? result.size() : -1;
        // Chains a second task with mode -1; its own result comes back to this same method.
        if (size == 0) {
            try {
                new PortalTask(this, -1, this.getFilesDir().getAbsolutePath(), this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (size == -1) {

            final ImageView logonLogo = findViewById(R.id.logon_logo);
            // A null, blank or whitespace-only LOGO leaves the logo view unchanged.
            if (AppConfig.LOGO != null && AppConfig.LOGO.trim().length() > 0) {
                // URLs ending in "gif" go through Glide into a SimpleTarget that sets the drawable
                // as the view's background, while any other image is loaded by the shared Picasso
                // into the image content.
                if (AppConfig.LOGO.endsWith("gif")) {
                    Glide.with(logonLogo.getContext()).load(AppConfig.LOGO).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            logonLogo.setBackground(resource);
                        }
                    });
                } else {
                    AppConfig.picasso.load(AppConfig.LOGO).into(logonLogo);
                }
            }

            final ImageView backgroundImage = findViewById(R.id.logon_background);
            // With no background image the BACKGROUNDCOLOR string is used; Color.parseColor throws
            // IllegalArgumentException for an unrecognised colour string.
            if (AppConfig.BACKGROUNDIMAGE == null || AppConfig.BACKGROUNDIMAGE.trim().length() == 0) {
                backgroundImage.setBackgroundColor(Color.parseColor(AppConfig.BACKGROUNDCOLOR));
            } else {
                if (AppConfig.BACKGROUNDIMAGE.endsWith("gif")) {
                    Glide.with(backgroundImage.getContext()).load(AppConfig.BACKGROUNDIMAGE).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            backgroundImage.setBackground(resource);
                        }
                    });
                } else {
                    // fit() makes Picasso scale the image to the view's measured size instead of
                    // decoding it at full size.
                    AppConfig.picasso.load(AppConfig.BACKGROUNDIMAGE).fit().into(backgroundImage);
                }
            }

            // Parallel lists: index i in each list refers to the same row, in the order of
            // AppConfig.DOMAINS, and the focus-linking loop below depends on that.
            final LinkedList<View> viewList = new LinkedList<>();
            final LinkedList<Integer> userNameIds = new LinkedList<>();
            final LinkedList<Integer> passwordIds = new LinkedList<>();
            final LinkedList<Integer> verifyIds = new LinkedList<>();
            final LinkedList<Integer> checkBoxIds = new LinkedList<>();

            if (AppConfig.DOMAINS != null && AppConfig.DOMAINS.size() > 0) {

                // The URL-to-name table is built only when it is still null; for a repeated URL
                // the first domain's name is kept.
                if (AppConfig.DOMAINSHASH == null) {
                    AppConfig.DOMAINSHASH = new Hashtable<>();
                    for (Domain domain: AppConfig.DOMAINS) {
                        if (!AppConfig.DOMAINSHASH.containsKey(domain.getUrl())) {
                            AppConfig.DOMAINSHASH.put(domain.getUrl(), domain.getName());
                        }
                    }
                }

                LinearLayout layout = findViewById(R.id.logon_domain_linear_layout);

                for (final Domain d: AppConfig.DOMAINS) {
                    // Every row inflates the same snippet, so its child ids repeat; each row and
                    // field gets a fresh generateViewId so activity-wide findViewById calls and
                    // the next-focus ids point at exactly one view.
                    final View parentView = this.getLayoutInflater().inflate(R.layout.domain_snippet, null);
                    parentView.setId(View.generateViewId());
                    viewList.addLast(parentView);

                    // Tags carry the row id so validate() can find the fields of its row.
                    TextView domainName = parentView.findViewById(R.id.domainName);
                    domainName.setText(d.getName());
                    domainName.setId(View.generateViewId());
                    // For a row whose generated id is 42 the tags become "domainName42",
                    // "verifyAccount42", "userName42", "userPassword42" and "useAccount42".
                    domainName.setTag(String.format("domainName%s", parentView.getId()));
                    Button verifyAccount = parentView.findViewById(R.id.verifyAccount);
                    verifyAccount.setId(View.generateViewId());
                    verifyIds.addLast(verifyAccount.getId());
                    verifyAccount.setTag(String.format("verifyAccount%s", parentView.getId()));

                    EditText userName = parentView.findViewById(R.id.userName);
                    userName.setId(View.generateViewId());
                    userNameIds.addLast(userName.getId());
                    userName.setTag(String.format("userName%s", parentView.getId()));
                    EditText userPassword = parentView.findViewById(R.id.userPassword);
                    userPassword.setId(View.generateViewId());
                    passwordIds.addLast(userPassword.getId());
                    userPassword.setTag(String.format("userPassword%s", parentView.getId()));
                    final CheckBox useAccount = parentView.findViewById(R.id.useAccount);
                    // The checkbox starts out showing whether this domain is already selected for
                    // use.
                    useAccount.setChecked(d.isValidate());
                    useAccount.setId(View.generateViewId());
                    checkBoxIds.addLast(useAccount.getId());
                    useAccount.setTag(String.format("useAccount%s", parentView.getId()));
                    // The activity's logon button, used as the focus target when Up is pressed on
                    // the first row.
                    final Button logon = findViewById(R.id.logon_logon);

                    // Swaps between the plain and highlighted background as focus changes, and on
                    // gaining focus moves the caret to the start of the text.
                    userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                v.setBackground(v.getResources().getDrawable(R.drawable.edittext_view_display, null));
                            } else {
                                v.setBackground(v.getResources().getDrawable(R.drawable.edittext_view_display_highlighted, null));
                                ((EditText) v).setSelection(0, 0);
                            }
                        }
                    });

                    userPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                v.setBackground(v.getResources().getDrawable(R.drawable.edittext_view_display, null));
                            } else {
                                v.setBackground(v.getResources().getDrawable(R.drawable.edittext_view_display_highlighted, null));
                                ((EditText) v).setSelection(0, 0);
                            }
                        }
                    });

                    // For D-pad and Back keys the press is consumed, so the system's own focus
                    // search never runs, and the action happens on release; all other keys return
                    // false so typing still reaches the field.
                    userName.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                                    || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    return true;
                                }
                                // Right goes to the password field of the same row; Left is
                                // consumed on press but hits the return false branch on release,
                                // so focus stays put.
                                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    userPassword.requestFocus();
                                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    // The down id is set only by the linking loop; on the last row
                                    // it is unset, findViewById returns null and focus stays.
                                    EditText nextDownFocus = findViewById(userName.getNextFocusDownId());
                                    if (nextDownFocus != null) {
                                        nextDownFocus.requestFocus();
                                    }
                                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                    EditText nextUpFocus = findViewById(userName.getNextFocusUpId());
                                    if (nextUpFocus != null) {
                                        nextUpFocus.requestFocus();
                                    } else {
                                        // With no row above (the first row), Up goes to the logon
                                        // button.
                                        logon.requestFocus();
                                    }
                                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    exitAppDialog();
                                } else {
                                    return false;
                                }

                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    // Same press/release scheme as the user name field: Right goes to the row's
                    // verify button, Left goes back to the user name.
                    userPassword.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                                    || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    return true;
                                }

                                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    verifyAccount.requestFocus();
                                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    userName.requestFocus();
                                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                    EditText nextUpFocus = findViewById(userPassword.getNextFocusUpId());
                                    if (nextUpFocus != null) {
                                        nextUpFocus.requestFocus();
                                    } else {
                                        logon.requestFocus();
                                    }
                                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    EditText nextDownFocus = findViewById(userPassword.getNextFocusDownId());
                                    if (nextDownFocus != null) {
                                        nextDownFocus.requestFocus();
                                    }
                                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    exitAppDialog();
                                } else {
                                    return false;
                                }

                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    // A touch click starts verification of this row's domain.
                    verifyAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            validate(parentView);
                        }
                    });

                    // Returns true for every key event, not just navigation keys, so this button
                    // takes no other key input; D-pad centre on release starts verification like a
                    // click does.
                    verifyAccount.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {

                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                return true;
                            }

                            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                userPassword.requestFocus();
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                useAccount.requestFocus();
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                Button nextUpFocus = findViewById(verifyAccount.getNextFocusUpId());
                                if (nextUpFocus != null) {
                                    nextUpFocus.requestFocus();
                                } else {
                                    logon.requestFocus();
                                }
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                Button nextDownFocus = findViewById(verifyAccount.getNextFocusDownId());
                                if (nextDownFocus != null) {
                                    nextDownFocus.requestFocus();
                                }
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                                validate(parentView);
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                exitAppDialog();
                            }

                            return true;
                        }
                    });

                    // Unlike the other listeners, keys other than the ones handled here return
                    // false on release, so the default handling still gets them.
                    useAccount.setOnKeyListener(new View.OnKeyListener() {

                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                return true;
                            }

                            boolean returnType = false;

                            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                verifyAccount.requestFocus();
                                returnType = true;
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                // Right from the checkbox, the last column, goes to the logon
                                // button.
                                logon.requestFocus();
                                returnType = true;
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                                CheckBox nextUpFocus = findViewById(useAccount.getNextFocusUpId());
                                if (nextUpFocus != null) {
                                    nextUpFocus.requestFocus();
                                } else {
                                    logon.requestFocus();
                                }
                                returnType = true;
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                CheckBox nextDownFocus = findViewById(useAccount.getNextFocusDownId());
                                if (nextDownFocus != null) {
                                    nextDownFocus.requestFocus();
                                }
                                returnType = true;
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                                // The checkbox can be toggled from the D-pad only once the domain
                                // is verified (auth "1"); the new state is written to the domain
                                // and saved, otherwise a toast asks for verification first.
                                if (d.getAuth() != null && d.getAuth().equals("1")) {
                                    useAccount.setChecked(!useAccount.isChecked());
                                    d.setValidate(useAccount.isChecked());
                                    saveDomains();
                                } else {
                                    ViewUtils.cToast("Please verify account before use.", (LogonActivity) context, context, Toast.LENGTH_SHORT);
                                }
                                returnType = true;
                            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                exitAppDialog();
                                returnType = true;
                            }

                            return returnType;
                        }
                    });

                    // Saved credentials are prefilled so the user can re-verify without typing
                    // them again.
                    if (d.getUserName() != null && d.getUserName().length() > 0) {
                        userName.setText(d.getUserName());
                    }
                    if (d.getPassword() != null && d.getPassword().length() > 0) {
                        userPassword.setText(d.getPassword());
                    }
                    // A domain that is already verified shows the tick when the rows are built;
                    // the image is taken from verifyingView when that field is set, and from this
                    // row otherwise.
                    if (d.getAuth() != null && d.getAuth().equals("1")) {
                        ImageView verifiedImage;
                        if (verifyingView != null) {
                            verifiedImage = verifyingView.findViewById(R.id.accountVerified);
                        } else {
                            verifiedImage = parentView.findViewById(R.id.accountVerified);
                        }
                        verifiedImage.setImageDrawable(getResources().getDrawable(R.drawable.tickbox, null));
                    }

                    useAccount.setOnFocusChangeListener(FocusHandlers.CheckBoxHandler);
                    // A touch toggles the CheckBox before this listener runs, so isChecked already
                    // holds the new state, which is written to the domain and persisted.
                    useAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.setValidate(useAccount.isChecked());
                            saveDomains();
                        }
                    });
                    verifyAccount.setOnFocusChangeListener(FocusHandlers.ButtonHandler);
                    // Rows are added in AppConfig.DOMAINS order, the same order as the id lists.
                    layout.addView(parentView);
                }
            }

            // Links each row to the next one, column by column; with three rows, row 0's fields
            // point down to row 1 and row 1's point up to row 0 and down to row 2, while row 0 up
            // and row 2 down stay unset, so the key handlers fall back to the logon button or keep
            // focus where it is.
            for (int index = 0; index < viewList.size(); index++) {
                int nextIndex = index + 1;
                if (nextIndex < viewList.size()) {
                    View firstView = viewList.get(index);
                    View secondView = viewList.get(nextIndex);

                    // Each lookup is scoped to its own row view with the id recorded for that row,
                    // so every result is the field created for that domain.
                    EditText firstUserName = firstView.findViewById(userNameIds.get(index));
                    EditText secondUserName = secondView.findViewById(userNameIds.get(nextIndex));

                    EditText firstUserPassword = firstView.findViewById(passwordIds.get(index));
                    EditText secondUserPassword = secondView.findViewById(passwordIds.get(nextIndex));

                    Button firstVerify = firstView.findViewById(verifyIds.get(index));
                    Button secondVerify = secondView.findViewById(verifyIds.get(nextIndex));

                    CheckBox firstCheckBox = firstView.findViewById(checkBoxIds.get(index));
                    CheckBox secondCheckBox = secondView.findViewById(checkBoxIds.get(nextIndex));

                    firstUserName.setNextFocusDownId(secondUserName.getId());
                    secondUserName.setNextFocusUpId(firstUserName.getId());
                    firstUserPassword.setNextFocusDownId(secondUserPassword.getId());
                    secondUserPassword.setNextFocusUpId(firstUserPassword.getId());
                    firstVerify.setNextFocusDownId(secondVerify.getId());
                    secondVerify.setNextFocusUpId(firstVerify.getId());
                    firstCheckBox.setNextFocusDownId(secondCheckBox.getId());
                    secondCheckBox.setNextFocusUpId(firstCheckBox.getId());
                }
            }

            // D-pad handling for the logon button is attached only after the rows exist, because
            // Down and Left need the first row's checkbox id.
            Button logon = findViewById(R.id.logon_logon);
            logon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }

                    boolean returnType = false;

                    if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)) {
                        // With no rows the lists are empty and focus stays on the logon button.
                        CheckBox nextUpFocus = viewList.isEmpty() ? null : viewList.get(0).findViewById(checkBoxIds.get(0));
                        if (nextUpFocus != null) {
                            nextUpFocus.requestFocus();
                        }
                        returnType = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Same entry rule as the click listener in onCreate: at least one domain
                        // that is verified and also selected for use.
                        boolean canUse = false;
                        for (Domain d: AppConfig.DOMAINS) {
                            if (d != null && d.getAuth() != null && d.getAuth().equals("1") && d.isValidate()) {
                                canUse = true;
                                break;
                            }
                        }

                        if (canUse) {
                            Intent i = new Intent(context, CategoriesActivity.class);
                            context.startActivity(i);
                            returnType = true;
                        } else {
                            ViewUtils.cToast("Please verify at least 1 domain and select it for use.", (LogonActivity) context, context, Toast.LENGTH_SHORT);
                            returnType = true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        exitAppDialog();
                        returnType = true;
                    }

                    return returnType;
                }
            });
        } else if (size == 1) {
            // The outcome is read from verifyingDomain's auth field, not from the list entry; only
            // a verified result updates the tick and saves the domains.
            if (verifyingDomain.getAuth() != null && verifyingDomain.getAuth().equals("1")) {
                ImageView iv = verifyingView.findViewById(R.id.accountVerified);
                iv.setImageDrawable(getResources().getDrawable(R.drawable.tickbox, null));
                saveDomains();
                ViewUtils.cToast("Account verified.", this, context, Toast.LENGTH_SHORT);
            } else {
                ViewUtils.cToast("Account failed to validate.", this, context, Toast.LENGTH_SHORT);
            }
            // Cleared after every outcome so that a later row build or verification does not reuse
            // this row or domain.
            verifyingView = null;
            verifyingDomain = null;
        }
    }

    @Override
    public void updateStatus(String status) {
        // Progress text from a running task goes to the view tagged "progressBarText" under the
        // root layout.
        ConstraintLayout layout = findViewById(R.id.rootactivity);
        TextView text = layout.findViewWithTag("progressBarText");
        text.setText(status);
    }

    /**
     * Reads one row's fields through the tags set when the row was built, then finds the matching
     * domain by comparing its name with the row's displayed name, so the first domain with that
     * name wins.
     */
    private void validate(View parent) {
        TextView domainNameView = parent.findViewWithTag(String.format("domainName%s", parent.getId()));
        EditText userName = parent.findViewWithTag(String.format("userName%s", parent.getId()));
        EditText userPassword = parent.findViewWithTag(String.format("userPassword%s", parent.getId()));

        Domain domain = null;
        for (Domain d: AppConfig.DOMAINS) {
            if (d.getName().equals(domainNameView.getText().toString())) {
                // The typed credentials are copied into the Domain before the task runs, so the
                // task sees them and saveDomains later persists them.
                d.setUserName(userName.getText().toString());
                d.setPassword(userPassword.getText().toString());
                domain = d;
                break;
            }
        }
        if (domain == null) {
            ViewUtils.cToast("Domain not found.", (LogonActivity) context, context, Toast.LENGTH_SHORT);
        } else {
            try {
                // Mode 5 with setDomain runs a verification for this one domain; verifyingDomain
                // and verifyingView are set before execute so processFinish can match the result
                // to this row.
                PortalTask task = new PortalTask(context, 5, context.getFilesDir().getAbsolutePath(), (LogonActivity) context);
                task.setDomain(domain);
                this.verifyingDomain = domain;
                this.verifyingView = parent;
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Persists the current domain list by starting a mode 6 task; no result is checked here, and a
     * failure to start is only printed.
     */
    private void saveDomains() {
        try {
            new PortalTask(context, 6, context.getFilesDir().getAbsolutePath(), (LogonActivity) context).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog for leaving the app, shown on Back from any of the screen's focusable
     * controls.
     */
    class ExitDialog extends Dialog implements
            View.OnClickListener{

        public Activity activity;
        public Dialog dialog;
        public Button yes, no;

        public ExitDialog(Activity a) {
            super(a);
            this.activity = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title feature is requested before setContentView, because Android requires
            // window features to be set before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_exit);
            yes = findViewById(R.id.btn_yes);
            no = findViewById(R.id.btn_no);
            yes.setOnClickListener(this);
            no.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Yes finishes the owning activity and No only dismisses; in every case the dialog is
            // then dismissed.
            switch (v.getId()) {
                case R.id.btn_yes:
                    activity.finish();
                    break;
                case R.id.btn_no:
                    dismiss();
                    break;
            }
            dismiss();
        }
    }

    /**
     * A new dialog is created on every call, so repeated Back presses can stack several dialogs.
     */
    private void exitAppDialog() {
        ExitDialog dialog = new ExitDialog(this);
        dialog.show();
    }
}
