/*
 * Static UI helpers used across the screens. They hide the system bars, show a custom toast with
 * the configured logo, add and remove a centred progress spinner with a percent label, apply the
 * configured background and logo, and format durations. Image URLs from AppConfig that end in
 * "gif" are loaded with Glide into the view's background; all others go through AppConfig.picasso
 * into the ImageView. addProgressBar and removeProgressBar share two view tags, "progressBarTag"
 * and "progressBarText", which let one call find the views the other created.
 */
package app.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.TimeUnit;

import app.categories.R;
import app.iptv.data.AppConfig;

public class ViewUtils {


    /**
     * Hides the bars without keeping the screen on.
     */
    public static void HideBars(Window window){
        HideBars(window,false);
    }
    public static void HideBars(Window window, boolean keepScreenOn) {


        View decorView = window.getDecorView();

        // The layout flags let content draw under the bars. The IMMERSIVE_STICKY flag lets a swipe
        // show the bars only briefly, after which they hide again on their own.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        decorView.setBackgroundColor(Color.TRANSPARENT);


        // The keep-screen-on flag is only added here, never cleared, so it stays on for this
        // window until other code removes it.
        if(keepScreenOn)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Builds the toast's view from R.layout.toast and shows it centred vertically. duration is
     * passed straight to Toast.setDuration.
     */
    public static void cToast(String message, AppCompatActivity appCompatActivity, Context context, int duration)
    {
        LayoutInflater inflater = appCompatActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) appCompatActivity.findViewById(R.id.toast_layout_root));

        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        ImageView iv=layout.findViewById(R.id.logon_logo);

        // The logo is only loaded when the ImageView exists and LOGO is non-blank. Loading is
        // asynchronous, so the toast can appear before the image arrives.
        if(iv!=null && AppConfig.LOGO!=null && AppConfig.LOGO.trim().length()>0) {
            // The "gif" suffix test is case-sensitive, so a name ending in "GIF" goes through
            // Picasso instead.
            if(AppConfig.LOGO.endsWith("gif")) {
                Glide.with(iv.getContext()).load(AppConfig.LOGO).
                        into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                 iv.setBackground(resource);
                            }
                        });
            }
            else {
                AppConfig.picasso.load(AppConfig.LOGO).into(iv);
            }


        }

        // The application context is used here, so the toast does not depend on the lifetime of
        // the activity that was passed in.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL,0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }


    /**
     * datalayoutID must name a ConstraintLayout in this activity. If the spinner is already
     * present, the call does nothing, so calling it twice does not stack spinners.
     */
    public static void addProgressBar(AppCompatActivity appCompatActivity, int datalayoutID)
    {
        ConstraintLayout layout=appCompatActivity.findViewById(datalayoutID);
        ProgressBar progressbar;
        // datalayoutID must name a ConstraintLayout in this activity, or layout is null here.
        progressbar = layout.findViewWithTag("progressBarTag");
        if(progressbar==null) {
            ProgressBar progress  = new ProgressBar(appCompatActivity, null);

            progress.setId(View.generateViewId());

            // Pinning all four sides to the layout's own id centres the 300×300 px spinner inside
            // it.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(300, 300);
            params.bottomToBottom=datalayoutID;
            params.topToTop=datalayoutID;
            params.leftToLeft=datalayoutID;
            params.rightToRight=datalayoutID;
            progress.setLayoutParams(params);
            layout.addView(progress);
            progress.setTag("progressBarTag");


            // The label has the same size and constraints and is added after the spinner, so it is
            // drawn on top, centred over it, and starts at "0%".
            TextView tv=new TextView(appCompatActivity);
            tv.setBackground(appCompatActivity.getResources().getDrawable(R.drawable.progress_background,null));
            tv.setPadding(100,100,100,100);
            tv.setTextColor(appCompatActivity.getResources().getColor(R.color.progress_text));
            tv.setId(View.generateViewId());
            tv.setText("0%");
            tv.setGravity(Gravity.CENTER);

            ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(300, 300);
            labelParams.bottomToBottom=datalayoutID;
            labelParams.topToTop=datalayoutID;
            labelParams.leftToLeft=datalayoutID;
            labelParams.rightToRight=datalayoutID;
            tv.setLayoutParams(labelParams);
            layout.addView(tv);
            tv.setTag("progressBarText");


            layout.requestLayout();
        }
    }

    /**
     * Each view is looked up and removed on its own, so calling this when neither is present, or
     * only one is, does nothing harmful. The layout must still exist.
     */
    public static void removeProgressBar(AppCompatActivity appCompatActivity, int datalayoutID)
    {
        ConstraintLayout layout=appCompatActivity.findViewById(datalayoutID);
        ProgressBar progressbar;

        progressbar = layout.findViewWithTag("progressBarTag");
        if(progressbar!=null) {
            layout.removeView(progressbar);
        }

        TextView tv = layout.findViewWithTag("progressBarText");
        if(tv!=null) {
            layout.removeView(tv);
        }
    }

    /**
     * Fills the layout's background ImageView, if it has one. It uses the configured image when
     * one is set, otherwise the configured colour, and then loads the logo the same way cToast
     * does.
     */
    public static void setBackground(ConstraintLayout layout)
    {
        ImageView iv = layout.findViewById(R.id.background);

        if(iv!=null) {
            if (AppConfig.BACKGROUNDIMAGE != null && AppConfig.BACKGROUNDIMAGE.trim().length() != 0) {
                if (AppConfig.BACKGROUNDIMAGE.endsWith("gif")) {
                    Glide.with(iv.getContext()).load(AppConfig.BACKGROUNDIMAGE).
                            into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    iv.setBackground(resource);
                                }
                            });
                } else {

                    // fit() scales the image to the ImageView's measured size.
                    AppConfig.picasso.load(AppConfig.BACKGROUNDIMAGE).fit().into(iv);
                }
            }

            else {
                // This branch only runs when BACKGROUNDIMAGE is null or blank. BACKGROUNDCOLOR
                // must then be a string that Color.parseColor accepts.
                iv.setBackgroundColor(Color.parseColor(AppConfig.BACKGROUNDCOLOR));
            }
        }

        ImageView logo = layout.findViewById(R.id.logon_logo);

        if(logo!=null && AppConfig.LOGO!=null && AppConfig.LOGO.trim().length()>0) {
            if(AppConfig.LOGO.endsWith("gif")) {
                Glide.with(logo.getContext()).load(AppConfig.LOGO).
                        into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                logo.setBackground(resource);
                            }
                        });
            }
            else {
                AppConfig.picasso.load(AppConfig.LOGO).into(logo);
            }
        }


    }

    /**
     * Each unit subtracts the whole larger units already counted. For example, 3,723,000 ms gives
     * 1 hour, 62−60=2 minutes and 3723−3720=3 seconds, so "01:02:03". %02d only sets a minimum
     * width, so 100 hours prints as "100:00:00".
     */
    public static String formatTimeFromMillis(long timeInMilliSeconds)
    {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeInMilliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliSeconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliSeconds)));
    }

}
