/*
 * Gives each kind of focusable widget a visual focus state by swapping its background whenever it
 * gains or loses focus. Each public static field is one stateless View.OnFocusChangeListener, so a
 * single instance can be set on any number of views with setOnFocusChangeListener. Some listeners
 * pick a drawable resource for each state; others build a fresh GradientDrawable on every focus
 * change, so no shape is shared between views. Most cast the view without checking its type, so
 * each must only be set on the widget type it expects.
 */
package app.player.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.categories.R;
import app.iptv.data.AppConfig;

public class FocusHandlers {

    /**
     * Player-screen variant: it uses the _player highlighted and plain drawables, and otherwise
     * works like ImageButtonHandler below.
     */
    public static View.OnFocusChangeListener ImageButtonHandlerPlayer = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // ImageButton is tested first, then AppCompatImageView; a view of any other type is
            // left unchanged rather than causing a cast error.
            if(v instanceof ImageButton){

                ImageButton ib=(ImageButton)v;

                if (hasFocus) {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display_highlighted_player, null));
                } else {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display_player, null));
                }


            }
            else if(v instanceof AppCompatImageView){

                AppCompatImageView ib=(AppCompatImageView)v;

                if (hasFocus) {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display_highlighted_player, null));
                } else {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display_player, null));

                }

            }


        }
    };

    /**
     * Same type checks as ImageButtonHandlerPlayer, but it uses the general image_view_display
     * drawables.
     */
    public static View.OnFocusChangeListener ImageButtonHandler = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v instanceof ImageButton){

                ImageButton ib=(ImageButton)v;

                if (hasFocus) {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display_highlighted, null));
                } else {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display, null));
                }


            }
            else if(v instanceof AppCompatImageView){

                AppCompatImageView ib=(AppCompatImageView)v;

                if (hasFocus) {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display_highlighted, null));
                } else {
                    ib.setBackground(v.getResources().
                            getDrawable(R.drawable.image_view_display, null));

                }

            }


        }
    };

    /**
     * The view must be a Button or the cast throws ClassCastException. The focused state reuses
     * the image-view highlight, while the unfocused state uses its own button drawable.
     */
    public static View.OnFocusChangeListener ButtonHandler = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {


            Button ib = (Button) v;

            if (hasFocus) {
                ib.setBackground(v.getResources().
                        getDrawable(R.drawable.image_view_display_highlighted, null));
            } else {
                ib.setBackground(v.getResources().
                        getDrawable(R.drawable.button_view_display, null));
            }




        }



    };


    /**
     * The focused state takes the highlight resource and adds a 2 px white stroke on top of it.
     * The view must be a TextView.
     */
    public static View.OnFocusChangeListener TextViewHandler2 = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {


            TextView tv=(TextView)v;

            if(hasFocus){
                // mutate() gives this view its own copy of the drawable state, so setStroke does
                // not change every other user of the same resource. The resource must be a shape
                // drawable, or the GradientDrawable cast fails.
                GradientDrawable gd=(GradientDrawable)v.getResources().
                        getDrawable(R.drawable.image_view_display_highlighted, null).mutate();
                gd.setStroke(2, Color.WHITE);
                tv.setBackground(gd);
            }
            else{
                tv.setBackground( v.getResources().getDrawable(R.drawable.image_view_display,null));
            }

        }
    };

    /**
     * Both states use the same fill colour and a 40 px corner radius, so only the 8 px border
     * colour shows focus.
     */
    public static View.OnFocusChangeListener TextViewHandler = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            TextView tv=(TextView)v;

            if(hasFocus){
                GradientDrawable gd = new GradientDrawable();

                gd.setColor(Color.parseColor("#FF808080"));

                // AppConfig.COLOR_HIGHLIGHT must be a colour string that Color.parseColor accepts,
                // or it throws IllegalArgumentException when the view gains focus.
                gd.setStroke(8, Color.parseColor(AppConfig.COLOR_HIGHLIGHT));
                gd.setCornerRadius(40);

                tv.setBackground(gd);

            }
            else{

                // The unfocused shape is rebuilt with a fixed dark border of the same width, so
                // the view keeps its size and shape when focus leaves.
                GradientDrawable gd = new GradientDrawable(
                );

                gd.setStroke(8, Color.parseColor("#444444"));
                gd.setCornerRadius(40);
                gd.setColor(Color.parseColor("#FF808080"));


                tv.setBackground(gd);
            }

        }
    };

    /**
     * Category list entries switch between the two mediaitemcategory drawables; the view must be a
     * TextView.
     */
    public static View.OnFocusChangeListener TextViewHandlerCategories = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {


            TextView tv=(TextView)v;

            if(hasFocus){
                tv.setBackground(v.getResources().
                        getDrawable(R.drawable.mediaitemcategory_view_display_highlighted, null));
            }
            else{
                tv.setBackground(v.getResources().
                        getDrawable(R.drawable.mediaitemcategory_view_display, null));
            }

        }
    };

    /**
     * The focused state draws a 2 px white rounded outline. No fill colour is set, so only the
     * border shows over the view's content.
     */
    public static View.OnFocusChangeListener RadioButtonHandler = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            RadioButton c=(RadioButton)v;


            if (hasFocus) {


                GradientDrawable d = new GradientDrawable();
                d.setStroke(2, v.getResources().getColor(R.color.white));
                d.setCornerRadius(10);

                c.setBackground(d);
            } else {

                GradientDrawable d = new GradientDrawable();
                // With a stroke width of 0 no border is drawn, so the colour given here has no
                // visible effect.
                d.setStroke(0, v.getResources().getColor(R.color.buttonBackground));
                d.setCornerRadius(10);

                c.setBackground(d);

            }
        }
    };

    /**
     * Same outline-only scheme as RadioButtonHandler, but the cast requires an
     * android.widget.Switch.
     */
    public static View.OnFocusChangeListener SwitchHandler = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            Switch c=(Switch)v;


            if (hasFocus) {


                GradientDrawable d = new GradientDrawable();
                d.setStroke(2, v.getResources().getColor(R.color.white));
                d.setCornerRadius(10);

                c.setBackground(d);
            } else {

                GradientDrawable d = new GradientDrawable();
                d.setStroke(0, v.getResources().getColor(R.color.buttonBackground));
                d.setCornerRadius(10);

                c.setBackground(d);

            }
        }
    };

    /**
     * The focused state draws a thicker 8 px white border with nearly square 2 px corners. The
     * unfocused state sets width 0, which removes the border.
     */
    public static View.OnFocusChangeListener CheckBoxHandler = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            CheckBox c=(CheckBox)v;


            if (hasFocus) {


                GradientDrawable d = new GradientDrawable();
                d.setStroke(8, Color.WHITE);
                d.setCornerRadius(2);

                c.setBackground(d);
            } else {

                GradientDrawable d = new GradientDrawable();
                d.setStroke(0, Color.parseColor("#444444"));
                d.setCornerRadius(2);

                c.setBackground(d);

            }
        }
    };


    /**
     * Command buttons take any ImageView, including its subclasses, and switch between the
     * commandbuttons drawables.
     */
    public static View.OnFocusChangeListener ImageCmdButtonsHandler = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ImageView ib = (ImageView) v;

            if (hasFocus) {
                ib.setBackground( v.getResources().
                        getDrawable(R.drawable.commandbuttons_highlighted,null));
            } else {
                ib.setBackground(v.getResources().
                        getDrawable(R.drawable.commandbuttons,null));
            }
        }
    };

    /**
     * Same as ImageCmdButtonsHandler but uses the main-categories information-button drawables.
     */
    public static View.OnFocusChangeListener ImageCmdButtonsHandlerMainCategories = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ImageView ib = (ImageView) v;

            if (hasFocus) {
                ib.setBackground( v.getResources().
                        getDrawable(R.drawable.amv_button_information_highlighted_maincategories,null));
            } else {
                ib.setBackground(v.getResources().
                        getDrawable(R.drawable.amv_button_information_maincategories,null));
            }
        }
    };


}
