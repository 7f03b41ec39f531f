/*
 * Lists every category with its domain name and lets the user flip its visibility, saving each
 * change to the ConfigStore at once. Bind paints visible categories with the normal drawable and
 * hidden ones gray, and focus swaps in a highlighted drawable or a white-bordered gray one. While
 * parentalLock is true, a click only asks for the stored parental password, and toggling works
 * from the next click once the password matches. lastfocused carries the focused position across
 * the full rebind that a toggle triggers. setContext must be called before binding, because bind
 * reads the adapter's context for drawables.
 */
package app.categories;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.iptv.data.ConfigStore;
import app.iptv.data.MediaItem;
import app.iptv.data.AppConfig;

public class CategoryVisibilityAdapter extends RecyclerView.Adapter<CategoryVisibilityAdapter.MediaItemViewHolder> {
    /**
     * Shared with the caller; a toggle changes the item in place.
     */
    private LinkedList<MediaItem> mediaItems;
    private int pixelWidth = 0;
    private Context context;
    /**
     * Starts false, and only the password dialog changes it, so a host that wants the lock must
     * set it to true first.
     */
    private Boolean parentalLock = false;
    /**
     * Position that last gained focus, or -1. onBindViewHolder reads it to give focus back after
     * notifyDataSetChanged.
     */
    public int lastfocused = -1;
    private LinkedList<String> domainsToUse;

    public CategoryVisibilityAdapter(LinkedList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }


    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    public Boolean getParentalLock() {
        return parentalLock;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaItemViewHolder mediaItemViewHolder, int i) {
        String name;
        MediaItem category = mediaItems.get(i);
        String categoryName = category.getName().replace("''''", "'");
        // Each row reads "(domain name) category". The domain name is looked up in
        // AppConfig.DOMAINSHASH by the category's domain url, so that table must be built before
        // binding.
        name = String.format("(%s) %s", AppConfig.DOMAINSHASH.get(category.getDomain()), categoryName);
        if (category.getSubCount() != null) {
            SpannableString spanString = new SpannableString(
                    String.format("%1$s (%2$s)", name, category.getSubCount()));
            // The span starts one past the space before the parenthesis, so only "(count)"
            // shrinks. For example, "(A) News" with count 12 gives "(A) News (12)" and a span from
            // 9 to 13.
            spanString.setSpan(new RelativeSizeSpan(.75f), name.length() + 1, spanString.length(), 0);
            mediaItemViewHolder.label.setText(spanString);
        } else {
            mediaItemViewHolder.label.setText(name);
        }

        if (category.isVisible()) {
            // enabled mirrors the item's visibility so that onFocusChange picks the matching
            // background.
            mediaItemViewHolder.enabled = true;
            mediaItemViewHolder.label.setBackground(context.getResources().getDrawable(R.drawable.image_view_display, null));
        } else {
            mediaItemViewHolder.enabled = false;
            mediaItemViewHolder.label.setBackgroundColor(Color.GRAY);
        }
        // Only the bind of the last focused position requests focus; -1 skips this.
        if (lastfocused > -1 && i == lastfocused)
            mediaItemViewHolder.label.requestFocus();
    }

    @NonNull
    @Override
    public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View rv = LayoutInflater.from(context).inflate(R.layout.mediaitem_flow_view_parent_width, viewGroup, false);
        return new MediaItemViewHolder(context, rv);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setParentalLock(Boolean parentalLock) {
        this.parentalLock = parentalLock;
    }

    public class MediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        /**
         * Mirrors the bound item's visibility and is set again on every bind.
         */
        public Boolean enabled = false;
        public Context context;

        public TextView label;

        public MediaItemViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            label = itemView.findViewById(R.id.media_item_name);
            label.setOnClickListener(this);
            LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            labelLayoutParams.setMargins(5, 5, 5, 5);
            label.setLayoutParams(labelLayoutParams);
            label.setOnFocusChangeListener(this);
            // enabled is still false at this point, so every new holder starts gray until it is
            // bound.
            if (enabled) {
                label.setBackground(context.getResources().getDrawable(R.drawable.image_view_display, null));
            } else
                label.setBackgroundColor(Color.GRAY);
        }

        /**
         * Shows a password prompt. OK clears parentalLock only when the input equals truePassword;
         * any other input, or Cancel, sets it. The dialog toggles nothing itself, and show returns
         * before the user answers. When no password is stored, truePassword is null, equals never
         * matches, and the lock stays on.
         */
        public void checkPassword(final String truePassword) {
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.parental_lock_pass, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setView(promptsView);

            final EditText userInput = promptsView.findViewById(R.id.config_parent_pass3);

            // setCancelable(false) stops back presses and outside touches from closing the prompt,
            // so it ends only through OK or Cancel.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String pass1 = userInput.getText().toString();

                                    if (!pass1.equals(truePassword)) {
                                        parentalLock = true;
                                    } else {
                                        parentalLock = false;
                                    }
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    parentalLock = true;
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }

        @Override
        public void onClick(View v) {
            if (parentalLock) {
                // The password is read again from the store in the app's files folder on each
                // locked click.
                ConfigStore configStore = new ConfigStore();
                configStore.setThePath(context.getFilesDir().getAbsolutePath());
                String parentalPassword = configStore.retrieveConfigItem(AppConfig.CONFIG_KEY_PARENTAL_CONTROL_PASSWORD, null);
                checkPassword(parentalPassword);
            } else {
                int clickedPosition = getAdapterPosition();
                // NO_POSITION (-1) until the list is laid out again after the last click.
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                MediaItem category = mediaItems.get(clickedPosition);
                // The toggle happens in memory first; then notifyDataSetChanged rebinds every row,
                // and lastfocused plus requestFocus bring focus back to the clicked row.
                category.setVisible(!category.isVisible());
                CategoryVisibilityAdapter.this.notifyDataSetChanged();
                v.requestFocus();

                // The saved visibility applies to every stored row with that id and domain.
                ConfigStore cs = new ConfigStore();
                cs.setThePath(context.getFilesDir().getAbsolutePath());
                cs.updateCategory(category);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This can be NO_POSITION (-1) during a rebind; lastfocused then becomes -1 and no
            // bind requests focus.
            int clickedPosition = getAdapterPosition();
            if (hasFocus) {
                lastfocused = clickedPosition;
                if (this.enabled) {
                    label.setBackground(v.getResources().getDrawable(R.drawable.image_view_display_highlighted, null));
                } else {
                    GradientDrawable border = new GradientDrawable();
                    border.setStroke(2, Color.WHITE);
                    border.setColor(Color.GRAY);
                    border.setCornerRadius(10f);
                    label.setBackground(border);
                }
            } else {
                if (this.enabled)
                    label.setBackground(v.getResources().getDrawable(R.drawable.image_view_display, null));
                else
                    label.setBackgroundColor(Color.GRAY);
            }
        }
    }


}
