/*
 * Shows a player-choice dialog and passes the user's pick to a PlayerCallback. onCreate inflates
 * the layout and gives each image button the shared focus handler and this class's onClick.
 * onClick dismisses the dialog and calls fireIntent with an activity class or null, fireMXIntent,
 * or clearWatched. The MX choice is forwarded only when isMXIntentAvailable finds an installed MX
 * package, using a PackageManager cached in a field. The optional clear-watched row appears only
 * if showClearWatched is called before the dialog is created.
 */
package app.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.categories.R;
import app.iptv.categories.player.PlayerCallback;
import app.iptv.categories.player.VodPlayActivity;
import app.iptv.categories.player.VlcPlayerActivity;

public class PlayerDialog extends Dialog implements View.OnClickListener {
    public PlayerCallback playerCallback;
    /**
     * Cached on the first MX check; it comes from the callback's getPM, or from the context only
     * when there is no callback.
     */
    private PackageManager packageManager;
    public Class selectedClass;
    /**
     * Read only in onCreate, so setting it after the dialog has been built has no effect.
     */
    private boolean showClearWatched=false;

    /**
     * The context itself must implement PlayerCallback, otherwise this cast throws
     * ClassCastException.
     */
    public PlayerDialog(Context context) {
        super(context);
        playerCallback = (PlayerCallback)context;
    }

    /**
     * Lets a caller supply a callback that is separate from the context.
     */
    public PlayerDialog(Context context,PlayerCallback playerCallback) {
        super(context);
        this.playerCallback=playerCallback;
    }
    /**
     * Returns true if an ACTION_VIEW intent limited to either MX package resolves to an activity;
     * the pro package is checked first, and a match there skips the second lookup.
     */
    private boolean isMXIntentAvailable(){
        // The PackageManager is looked up once and reused on later clicks.
        if (packageManager==null&&playerCallback!=null)
            packageManager = playerCallback.getPM();
        else if (packageManager==null)
            packageManager=getContext().getPackageManager();
        Intent check = new Intent(Intent.ACTION_VIEW);
        check.setPackage("com.mxtech.videoplayer.pro");
        if (check.resolveActivity(packageManager)!=null){
            return true;
        }

        check = new Intent(Intent.ACTION_VIEW);
        check.setPackage("com.mxtech.videoplayer.ad");
        if (check.resolveActivity(packageManager)!=null){
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button:{
                //fire vlc intent
                PlayerDialog.this.dismiss();
                playerCallback.fireIntent(VlcPlayerActivity.class);
                break;
            }
            case R.id.buttonexo:{
                //fire exo intent
                PlayerDialog.this.dismiss();
                playerCallback.fireIntent(VodPlayActivity.class);
                break;
            }
            case R.id.buttonsys:{
                //fire sys intent
                PlayerDialog.this.dismiss();
                // Passes null instead of an activity class for the system-player choice, and the
                // callback decides what that means.
                playerCallback.fireIntent(null);
                break;
            }
            case R.id.buttonmx:{
                //fire mx intent
                if (isMXIntentAvailable()) {
                    PlayerDialog.this.dismiss();
                    playerCallback.fireMXIntent();
                }
                else
                    Toast.makeText(getContext(),"Please install MXPlayer to use this option.",Toast.LENGTH_SHORT).show();
                break;
            }
            // Reachable only when showClearWatched was set, because only then does this button get
            // the click listener.
            case R.id.clearplayed:{
                PlayerDialog.this.dismiss();
                playerCallback.clearWatched();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_dialog_layout);
        // A transparent window background replaces the default dialog background, so only the
        // layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton button = findViewById(R.id.button);
        button.setOnFocusChangeListener(FocusHandlers.ImageButtonHandlerPlayer);

        ImageButton exoButton = findViewById(R.id.buttonexo);
        exoButton.setOnFocusChangeListener(FocusHandlers.ImageButtonHandlerPlayer);

        ImageButton sysButton = findViewById(R.id.buttonsys);
        sysButton.setOnFocusChangeListener(FocusHandlers.ImageButtonHandlerPlayer);

        ImageButton mxButton = findViewById(R.id.buttonmx);
        mxButton.setOnFocusChangeListener(FocusHandlers.ImageButtonHandlerPlayer);
        mxButton.setOnClickListener(this);

        button.setOnClickListener(this);
        exoButton.setOnClickListener(this);
        sysButton.setOnClickListener(this);

        // The clear-watched row is made visible and wired only in this branch.
        if (showClearWatched){
            ConstraintLayout constraintLayout = findViewById(R.id.vdb4);
            constraintLayout.setVisibility(View.VISIBLE);
            ImageButton clearPlayedButton = findViewById(R.id.clearplayed);
            clearPlayedButton.setOnFocusChangeListener(FocusHandlers.ImageButtonHandlerPlayer);
            clearPlayedButton.setOnClickListener(this);
        }
        // The first button gets initial focus, so key navigation starts on it.
        button.requestFocus();
    }

    public void showClearWatched() {
        showClearWatched=true;
    }
}
