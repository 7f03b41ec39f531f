/*
 * Shows a grid of MediaItem tiles, each with an image, a sanitized name and a watched tick, and
 * can narrow the grid by a name query. The constructor takes a snapshot of the given list into
 * mediaItemsCopy, and filter rebuilds the displayed list from that snapshot on every pass.
 * setContext and setGridLayoutManager must be called before rows bind or take focus, because
 * binding loads drawables from the context and a focus change scrolls through the layout manager.
 * A click opens a series or detail screen depending on the item's type id, and first records the
 * clicked position in the hosting activity.
 */
package app.categories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.iptv.data.AppConfig;
import app.iptv.data.Domain;
import app.iptv.data.MediaItem;

public class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.MediaItemViewHolder> {

	// Keeps an original untouched full list always - display list and search list
	// achieved by creating a filter method, which updates the displayed items

	private Context			context;
	/**
	 * mediaItems is the caller's own list and is what gets displayed, so filter rewrites it in
	 * place. mediaItemsCopy holds the full set as it was at construction.
	 */
	private LinkedList<MediaItem> mediaItems, mediaItemsCopy;

	private RecyclerView parentRecyclerview;

	private GridLayoutManager gridLayoutManager;
	private ImageView orderChannels;
	/**
	 * Marks the row position that should take focus the next time it is bound; -1 means no row is
	 * waiting.
	 */
	private int originalPosition;

	private boolean favourites = false;

	public MediaItemAdapter(LinkedList<MediaItem> mediaItems) {
		this.mediaItems = mediaItems;
		mediaItemsCopy = new LinkedList<>();
		mediaItemsCopy.addAll(mediaItems);
	}

	public void filter(String query) {

		// The displayed list is emptied and refilled from the copy each time, so the result only
		// ever contains items that were present at construction.
		mediaItems.clear();
		// A null, empty or whitespace-only query restores the full list.
		if(query==null || query.trim().length()==0 || query.isEmpty())
		{
			mediaItems.addAll(mediaItemsCopy);
		}
		else
		{
			// Matching is a case-insensitive substring test on the name, and matches keep the
			// copy's order. For example, "Sky" matches both "Sky News" and "whisky". The query is
			// not trimmed, so a leading space must also appear in the name.
			query = query.toLowerCase();
			for(MediaItem mediaItem : mediaItemsCopy){
				if(mediaItem.getName().toLowerCase().contains(query)){
					mediaItems.add(mediaItem);
				}
			}
		}

		// A full refresh is used because any number of rows may have been added or removed.
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	public GridLayoutManager getGridLayoutManager() {
		return gridLayoutManager;
	}

	@Override
	public int getItemCount() {
		return mediaItems.size();
	}

	public ImageView getOrderChannels() {
		return orderChannels;
	}

	public boolean isFavourites() {
		return favourites;
	}

	@Override
	public void onBindViewHolder(MediaItemViewHolder holder, int position) {

		MediaItem item = mediaItems.get(position);

		// Both branches set visibility because holders are reused across rows. INVISIBLE keeps the
		// tick's layout space whether it shows or not.
		if (item.isWatched()) {
			holder.tickImage.setVisibility(View.VISIBLE);
		}
		else {
			holder.tickImage.setVisibility(View.INVISIBLE);
		}

		ImageView imageView = holder.movieImage;
		// setContext must be called before binding since the placeholder needs it; any exception
		// here leaves the placeholder in the row, which is still bound.
		try {
			Log.d("IMAGELOAD", item.getSmallImage());
			// fit() scales the image to the ImageView's bounds, and the blank placeholder shows
			// until the load completes.
			AppConfig.picasso
					.load(Uri.parse(item.getSmallImage()))
					.fit()
					.placeholder(context.getDrawable(R.drawable.blank))
					.into(imageView);

		} catch (Exception e) {
			// On any failure, the pending load for this view is cancelled so an earlier request
			// cannot fill it later. The blank drawable is then set directly.
			AppConfig.picasso.cancelRequest(imageView);
			imageView.setImageDrawable(context.getDrawable(R.drawable.blank));
			e.printStackTrace();
		}

		TextView textView = holder.textView;

		// When the name is null the text is left untouched, so the view keeps whatever text it had
		// before.
		if (item.getName() != null) {
			textView.setText(item.getSanitizedName());
		}

		// One-shot focus restore set by scrollToOriginalPosition. The marker starts at 0, so the
		// first row takes focus on the first display; afterwards -1 leaves focus where it is.
		if(originalPosition == position){
			holder.movieImage.requestFocus();
			originalPosition = -1;
		}
	}

	@Override
	public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View mediaitemView = inflater.inflate(R.layout.mediaitemslistview, parent, false);
		MediaItemViewHolder viewHolder = new MediaItemViewHolder(context, mediaitemView);
		return viewHolder;
	}

	/**
	 * Sets which row should take focus and jumps the grid there without animation. The actual
	 * focus request happens in onBindViewHolder once that row binds.
	 */
	public void scrollToOriginalPosition(int original){
		originalPosition = original;
		gridLayoutManager.scrollToPosition(original);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setFavourites(boolean favourites) {
		this.favourites = favourites;
	}

	public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
		this.gridLayoutManager = gridLayoutManager;
	}

	public void setOrderChannels(ImageView orderChannels) {
		this.orderChannels = orderChannels;
	}

	public void setParentRecyclerview(RecyclerView parentRecyclerview) {
		this.parentRecyclerview = parentRecyclerview;
	}

	public class MediaItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

		/**
		 * One scroller per holder, reused with a new target position on each focus gain.
		 */
		RecyclerView.SmoothScroller smoothScroller = null;

		public ImageView	movieImage;
		public ImageView	tickImage;
		public TextView		textView;

		private Context context;

		public MediaItemViewHolder(Context context, View itemView) {

			super(itemView);

			this.context = context;

			movieImage = itemView.findViewById(R.id.moviesImageView);
			movieImage.setOnClickListener(this);
			movieImage.setOnFocusChangeListener(this);
			movieImage.setOnLongClickListener(this);

			textView = itemView.findViewById(R.id.detailTitle);
			tickImage = itemView.findViewById(R.id.greentick);


			// SNAP_TO_START brings the target row's top to the list's top edge rather than to the
			// nearest edge.
			smoothScroller = new LinearSmoothScroller(context) {
				@Override
				protected int getVerticalSnapPreference() {
					return LinearSmoothScroller.SNAP_TO_START;
				}
			};
		}

		@Override
		public boolean onLongClick(View view) {
			// Returning false leaves the long press unconsumed.
			return false;
		}

		@Override
		public void onClick(View view) {

			// get the element we need based on the position held in the view
			int position = getAdapterPosition();
			MediaItem mediaItem = MediaItemAdapter.this.mediaItems.get(position);
			
			Domain domain = null;

			// Picks the first configured Domain whose URL equals the item's domain string. If none
			// matches, domain stays null and is put into the extras as null.
			for (Domain d : AppConfig.DOMAINS) {
				if (d.getUrl().equals(mediaItem.getDomain())) {
					domain = d;
					break;
				}
			}

			Intent intent = null;

			// The clicked position is handed to the host activity before the next screen starts.
			// Any other context type skips this step.
			if (this.context instanceof MediaItemListActivity)
				((MediaItemListActivity) this.context).setPosition(position);
			else if (this.context instanceof SearchListActivity)
				((SearchListActivity) this.context).setPosition(position);

			// Type id 4 opens the series overview and type id 2 opens the detail screen. Any other
			// type id builds no intent, so the click does nothing.
			if (mediaItem.getTypeId() == 4) {
				intent = new Intent(this.context, SeriesOverviewActivity.class);
				intent.putExtra("mediaitem", mediaItem);
				intent.putExtra("domain", domain);
			}
			else if (mediaItem.getTypeId() == 2) {
				intent = new Intent(this.context, MediaItemDetailActivity.class);
				intent.putExtra("mediaitem", mediaItem);
				intent.putExtra("domain", domain);
			}

			if (intent != null)
				this.context.startActivity(intent);
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {

			int position = getAdapterPosition();

			// Gaining focus highlights the tile and smooth-scrolls so its row snaps to the top.
			// Losing focus only restores the plain background.
			if (hasFocus) {
				movieImage.setBackground(view.getResources().getDrawable(R.drawable.mediaitem_view_display_highlighted, null));

				smoothScroller.setTargetPosition(position);
				MediaItemAdapter.this.gridLayoutManager.startSmoothScroll(smoothScroller);
			} else {
				movieImage.setBackground(view.getResources().getDrawable(R.drawable.mediaitem_view_display, null));
			}
		}
	}

}
