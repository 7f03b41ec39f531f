/*
 * Shows categories as a grid of fixed-width text tiles and opens the item list for the tile that
 * is clicked. The host must set the tile width, the subcount flag, the layout manager and the
 * domain list. onCreateViewHolder reads the width, onBindViewHolder reads the flag and
 * originalPosition, and a click reads the domains. scrollToOriginalPosition stores a position
 * whose next bind takes focus, so focus can return to a chosen tile when the grid is shown again.
 */
package app.categories;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.iptv.data.MediaItem;
import app.player.dialog.FocusHandlers;

/**
 * Category grid adapter. setPixelWidth must come before views are created, and setDomainsToUse
 * before any click.
 */
public class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.MediaItemViewHolder> {
    /**
     * Joined into the comma list that MediaItemListActivity receives as the "domains" extra.
     */
    private LinkedList<String> domainsToUse;
    private GridLayoutManager gridLayoutManager;
    private LinkedList<MediaItem> mediaItems;
    /**
     * Position whose next bind requests focus; it is set to -1 once used.
     */
    private int originalPosition;
    private int pixelWidth = 0;
    /**
     * When true and an item has a subcount, the tile shows that count as a second, smaller line.
     */
    private boolean showSubCount = false;

    public CategoryGridAdapter(LinkedList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public int getItemCount() {
        return this.mediaItems.size();
    }

    public int getPixelWidth() {
        return this.pixelWidth;
    }

    public boolean isShowSubCount() {
        return this.showSubCount;
    }

    public void onBindViewHolder(@NonNull MediaItemViewHolder holder, int position) {
        MediaItem mediaItem = this.mediaItems.get(position);
        if (!this.showSubCount || mediaItem.getSubCount() == null) {
            // Each run of four apostrophes becomes a single one, both here and in the subcount
            // branch.
            holder.label.setText(mediaItem.getName().replace("''''", "'"));
        } else {
            String name = mediaItem.getName().replace("''''", "'");
            SpannableString contentSpannable = new SpannableString(String.format("%1$s\n(%2$s)", name, mediaItem.getSubCount()));
            // The span starts after the newline, so only "(count)" is drawn at 75% size. For name
            // "News" and count 12, the text is "News\n(12)" and the span covers 5 to 9.
            contentSpannable.setSpan(new RelativeSizeSpan(0.75f), name.length() + 1, contentSpannable.length(), 0);
            holder.label.setText(contentSpannable);
        }
        // Focus is requested once and the field is then set to -1. Because it starts at 0, the
        // first bind of position 0 requests focus too.
        if (this.originalPosition == position) {
            holder.label.requestFocus();
            this.originalPosition = -1;
        }
    }

    @NonNull
    public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.mediaitem_flow_view, parent, false);
        return new MediaItemViewHolder(context, view);
    }

    /**
     * Focus is only given when onBindViewHolder next runs for this position, so the stored value
     * waits for that bind.
     */
    public void scrollToOriginalPosition(int originalPosition) {
        this.originalPosition = originalPosition;
        // Requires setGridLayoutManager to have been called first.
        this.gridLayoutManager.scrollToPosition(originalPosition);
    }

    public void setDomainsToUse(LinkedList<String> domainsToUse) {
        this.domainsToUse = domainsToUse;
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setPixelWidth(int pixelWidth) {
        this.pixelWidth = pixelWidth;
    }

    public void setShowSubCount(boolean showSubCount) {
        this.showSubCount = showSubCount;
    }

    /**
     * Holds one tile's label. The label, not the item view, takes clicks and focus.
     */
    public class MediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public TextView label;

        public MediaItemViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.label = itemView.findViewById(R.id.media_item_name);
            this.label.setOnClickListener(this);
            // The width is read when the holder is created, so later setPixelWidth calls do not
            // resize existing views.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CategoryGridAdapter.this.pixelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            this.label.setLayoutParams(layoutParams);
            itemView.findViewById(R.id.media_item_name).setOnFocusChangeListener(FocusHandlers.TextViewHandlerCategories);
        }

        public void onClick(View v) {
            // NO_POSITION (-1) while the item is being updated or removed: the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ((CategoriesActivity2) this.context).setPosition(position);
            // setPosition, just before this, needs the holder's context to be a
            // CategoriesActivity2; any other context makes that cast throw ClassCastException.
            MediaItem mediaItemSelected = CategoryGridAdapter.this.mediaItems.get(position);
            Intent intent = new Intent(this.context, MediaItemListActivity.class);
            // The list screen gets the raw category name, without the apostrophe replacement done
            // for display, plus the item type.
            intent.putExtra("categoryname", mediaItemSelected.getName());
            intent.putExtra("mediaitemtype", mediaItemSelected.getTypeId());
            // Joins the domains with commas, for example ["a","b"] gives "a,b". An empty list
            // yields "".
            StringBuffer domains = new StringBuffer();
            for (String domain : CategoryGridAdapter.this.domainsToUse) {
                if (domains.length() > 0) {
                    domains.append(",");
                }
                domains.append(domain);
            }
            intent.putExtra("domains", domains.toString());
            this.context.startActivity(intent);
        }
    }
}
