/*
 * setVLC must be called before the added button can be clicked, because the click handler calls
 * straight into the stored activity.
 */
package app.iptv.categories.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import app.player.dialog.FocusHandlers;

/**
 * The VLC screen's media controller: the platform controls plus a "Settings" control that opens
 * the screen's settings dialog (subtitles, aspect ratio, audio delay and audio track).
 */
public class StyledMediaController extends MediaController {
    private VlcPlayerActivity vlc;

    public StyledMediaController(Context context) {
        super(context);
    }

    public void setVLC(VlcPlayerActivity vlc) {
        this.vlc = vlc;
    }

    @Override
    public void setAnchorView(View view) {
        // The button is added after the platform controller has built its own controls, and sits
        // in the top end corner. Every call to this method adds another button.
        super.setAnchorView(view);
        Button settings = new Button(getContext());
        settings.setText("Settings");
        settings.setTextColor(Color.WHITE);
        settings.setBackground(getResources().getDrawable(app.categories.R.drawable.button_view_display, null));
        settings.setOnFocusChangeListener(FocusHandlers.ButtonHandler);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vlc.showSettingsAlertDialog();
            }
        });
        addView(settings, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
