/*
 * Shows MediaItem names as clickable labels in a RecyclerView, and adds each item's sub-count in
 * smaller type when it has one. Each label gets a fixed width taken from pixelWidth at the moment
 * its holder is built. That means setPixelWidth has to be called before the RecyclerView starts
 * creating rows. Clicking a label named exactly "Players" or "General Config" opens the matching
 * configuration activity, and a label with any other name does nothing on click.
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

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.iptv.data.MediaItem;
import app.player.dialog.FocusHandlers;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

	private int pixelWidth = 0;
	private LinkedList<MediaItem> mediaItems;
	private LinkedList<String> domainsToUse;

	public CategoryAdapter(LinkedList<MediaItem> mediaItems) {
		
		// The caller's list is kept by reference, not copied, so the caller's later edits to it
		// are what getItemCount and binding see.
		this.mediaItems = mediaItems;
	}

	@Override
	public int getItemCount() {
		return mediaItems.size();
	}

	public int getPixelWidth() {
		return pixelWidth;
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {

		MediaItem item = mediaItems.get(position);

		if(item.getSubCount() != null){
			// Each run of four apostrophes becomes a single apostrophe. The else branch does the
			// same replace, so a name looks the same with or without a count.
			String trimmedName = item.getName().replace("''''","'");
			SpannableString span = new SpannableString(String.format("%1$s (%2$s)", trimmedName, item.getSubCount()));
			// The smaller span starts one character past the name, which skips the space and
			// covers the parentheses and the count. For example, "News" with count 12 gives "News
			// (12)": the span runs from index 5 to 9, so "(12)" shows at 75% size.
			span.setSpan(new RelativeSizeSpan(0.75f), trimmedName.length()+1, span.length(), 0);
			holder.label.setText(span);
		}
		else{
			holder.label.setText(item.getName().replace("''''","'"));
		}
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View flowView = inflater.inflate(R.layout.mediaitem_flow_view, parent, false);
		
		CategoryViewHolder viewHolder = new CategoryViewHolder(context, flowView);

		return viewHolder;
	}

	public void setDomainsToUse(LinkedList<String> domainsToUse) {
		this.domainsToUse = domainsToUse;
	}

	public void setPixelWidth(int pixelWidth) {
		this.pixelWidth = pixelWidth;
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView label;

		public Context context;

		public CategoryViewHolder(Context context, View itemView) {

			super(itemView);

			this.context = context;
			this.label = itemView.findViewById(R.id.media_item_name);
			this.label.setOnClickListener(this);

			// pixelWidth is read here, when the holder is created, so a later setPixelWidth only
			// affects rows built after it. While it is still at its default of 0, the label is
			// zero-width.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			label.setLayoutParams(layoutParams);

			// Focus styling for the label comes from a shared handler in FocusHandlers, not from
			// this holder.
			itemView.findViewById(R.id.media_item_name).setOnFocusChangeListener(FocusHandlers.TextViewHandlerCategories);
		}

		@Override
		public void onClick(View view) {

			// get the element we need based on the position held in the view
			int position = getAdapterPosition();
			// The action is chosen by an exact, case-sensitive match on the item name.
			MediaItem mediaItem = CategoryAdapter.this.mediaItems.get(position);

			if (mediaItem.getName().equals("Players")) {
				Intent intent = new Intent(context, PlayersConfigActivity.class);
				context.startActivity(intent);
			}
			else if (mediaItem.getName().equals("General Config")) {
				Intent intent = new Intent(context, ConfigurationSystemActivity.class);
				context.startActivity(intent);
			}
		}
	}

}
