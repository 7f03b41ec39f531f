/*
 * Lists the episodes of a series MediaItem, each with an image, its title, an optional description
 * and a watched tick. A click marks the episode watched by storing a
 * watched_<id>_<parentId>_<domain> key in ConfigStore. It then starts playback with the player
 * picked by AppConfig.DEFAULT_PLAYER: an in-app player activity, or a stream URL built from the
 * matching Domain and sent to an external app. A long press opens PlayerDialog and gives it this
 * holder as its PlayerCallback, whose fireIntent, fireMXIntent, clearWatched and getPM act on the
 * pressed row. setGridLayoutManager must be called before any row takes focus.
 */
package app.categories;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import app.iptv.data.AppConfig;
import app.iptv.data.ConfigStore;
import app.iptv.data.Domain;
import app.iptv.data.MediaItem;
import app.player.dialog.PlayerDialog;
import app.player.dialog.ViewUtils;
import app.iptv.categories.player.PlayerCallback;
import app.iptv.categories.player.VodPlayActivity;
import app.iptv.categories.player.VlcPlayerActivity;

public class SeriesDetailAdapter extends RecyclerView.Adapter<SeriesDetailAdapter.SeriesDetailViewHolder> {

	private LinkedList<MediaItem>	seriesDetailsList;
	private MediaItem		seriesOverview;
	private GridLayoutManager gridLayoutManager;

	public SeriesDetailAdapter(MediaItem seriesOverview) {

		this.seriesOverview = seriesOverview;
		// The adapter shows the overview's own sub-item list, so watched flags changed here are
		// changed on the same objects the overview holds.
		this.seriesDetailsList = seriesOverview.getSubItems();

	}

	public GridLayoutManager getGridLayoutManager() {
		return gridLayoutManager;
	}

	@Override
	public int getItemCount() {
		return seriesDetailsList.size();
	}

	@Override
	public void onBindViewHolder(SeriesDetailViewHolder holder, int position) {

		MediaItem item = seriesDetailsList.get(position);

		if (item.isWatched()) {
			holder.tickImage.setVisibility(View.VISIBLE);
		}
		else {
			holder.tickImage.setVisibility(View.INVISIBLE);
		}

		ImageView imageView = holder.movieImage;
		// An image is loaded only for a non-blank URL; otherwise the image view is hidden but
		// keeps its space. Visibility is set in both branches because holders are reused.
		if (item.getSmallImage() != null && item.getSmallImage().trim().length() > 0) {
			AppConfig.picasso
					.load(item.getSmallImage())
					.into(imageView);
			imageView.setVisibility( View.VISIBLE );
		}
		else {
			imageView.setVisibility( View.INVISIBLE );
		}

		TextView textView = holder.textView;

		// The description is added under the title after a blank line, unless it is null, blank or
		// "n/a" in any letter case. For example, title "Pilot" with description "N/A" shows just
		// "Pilot".
		if( item.getDescription() != null && item.getDescription().trim().length() != 0 && !item.getDescription().toLowerCase().equals("n/a")) {
			textView.setText(String.format("%s\n\n%s", item.getTitle(), item.getDescription()));
		}
		else {
			textView.setText(String.format("%s", item.getTitle()));
		}
	}

	@Override
	public SeriesDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View mediaitemView = inflater.inflate(R.layout.mediaitemseriesdetail, parent, false);
		SeriesDetailViewHolder viewHolder = new SeriesDetailViewHolder(context, mediaitemView);
		return viewHolder;
	}

	public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
		this.gridLayoutManager = gridLayoutManager;
	}

	public class SeriesDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, PlayerCallback {

		public ImageView	tickImage;
		public ImageView	movieImage;
		public TextView		textView;
		RecyclerView.SmoothScroller smoothScroller = null;

		private Context context;

		/**
		 * A self-reference, so the anonymous long-click listener can pass this holder to
		 * PlayerDialog.
		 */
		private SeriesDetailViewHolder viewHolder;

		public SeriesDetailViewHolder(Context context, View itemView) {

			super(itemView);

			this.context = context;
			this.viewHolder = this;

			movieImage = itemView.findViewById(R.id.seriesdetailImageView);
			textView = itemView.findViewById(R.id.sd_text_InformationBox);

			textView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {

					PlayerDialog builder = new PlayerDialog(context, viewHolder);

					// The clear-watched option is offered only while the tick is visible, which is
					// when the row is marked watched.
					if(tickImage != null && tickImage.getVisibility() == View.VISIBLE)
						builder.showClearWatched();
					builder.show();

					return true;
				}
			});

			textView.setOnClickListener(this);
			textView.setOnFocusChangeListener(this);

			smoothScroller = new LinearSmoothScroller(context)
			{
				@Override
				protected int getVerticalSnapPreference() {
					return LinearSmoothScroller.SNAP_TO_START;
				}
			};

			tickImage = itemView.findViewById(R.id.greentick);


		}

		@Override
		public void clearWatched(){
			// Removes the same key that toggleWatched stores, then resets the item's flag and the
			// tick so the row matches storage without a rebind.
			int position = getAdapterPosition();
			MediaItem mediaItem = SeriesDetailAdapter.this.seriesDetailsList.get(position);

			String key = String.format("watched_%s_%s_%s",
					mediaItem.getId(),
					mediaItem.getParentId(),
					mediaItem.getDomain());
			(new ConfigStore()).removeConfigItem(key, null);
			mediaItem.setWatched(false);
			tickImage.setVisibility(View.INVISIBLE);
		}


		@Override
		public void fireIntent(Class type) {

			// A null class means no in-app player, so the stream goes to an external app through
			// fireIntent(), which does not mark the episode watched itself.
			if (type == null) {
				fireIntent();
				return;
			}

			// The episode is marked watched before the player activity starts.
			toggleWatched(null);

			// get the element we need based on the position held in the view
			int position = getAdapterPosition();
			MediaItem mediaItem = SeriesDetailAdapter.this.seriesDetailsList.get(position);

			Intent intent = new Intent(context, type);
			// Only the first Domain whose URL matches is attached. When none matches, the intent
			// carries no domain extra.
			for (Domain d : AppConfig.DOMAINS) {
				if (d.getUrl().equals(mediaItem.getDomain())) {
					intent.putExtra("domain", d);
					break;
				}
			}
			intent.putExtra("mediaitem", mediaItem);
			intent.putExtra("streamid", mediaItem.getIdStr());
			intent.putExtra("extension", mediaItem.getExtension());
			// The stream id comes from getIdStr, while the URL-building paths use getId. The type
			// extra here is always "series".
			intent.putExtra("type", "series");
			context.startActivity(intent);
		}

		private void fireIntent() {

			// get the element we need based on the position held in the view
			int position = getAdapterPosition();
			MediaItem mediaItem = SeriesDetailAdapter.this.seriesDetailsList.get(position);

			Domain domain = null;

			for (Domain d : AppConfig.DOMAINS) {
				if (d.getUrl().equals(mediaItem.getDomain())) {
					domain = d;
					break;
				}
			}

			// Builds <urlAndPort>/series/<user>/<password>/<id>.<ext>. For example, base B, user
			// u, password p, id 55 and extension mkv give B/series/u/p/55.mkv.
			Uri uri = Uri.parse(String.format("%s/series/%s/%s/%s.%s",
					domain.getURLAndPort(),
					domain.getUserName(),
					domain.getPassword(),
					mediaItem.getId(),
					mediaItem.getExtension()));

			String type = null;

			// Only mp4, avi and mkv get a MIME type. For any other extension type stays null, so
			// the intent carries the URI with no MIME type.
			if(mediaItem.getExtension().equalsIgnoreCase("mp4")){
				type = "video/mp4";
			}
			else if(mediaItem.getExtension().equalsIgnoreCase("avi")){
				type = "video/x-msvideo";
			}
			else if(mediaItem.getExtension().equalsIgnoreCase("mkv")){
				type = "video/x-matroska";
			}

			// attempt to do the intent

			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(uri, type);

			// resolveActivity first checks that some app can handle the URI and type, and the
			// chooser then lets the user pick each time. When no app can, a short toast is shown
			// instead, and that call needs the context to be an AppCompatActivity because of the
			// cast.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(Intent.createChooser(intent, null));
			}
			else {
				ViewUtils.cToast("No viable player found.", (AppCompatActivity) context, context, Toast.LENGTH_SHORT);
			}
		}	

		@Override
		public void fireMXIntent() {


			toggleWatched(null);

			// get the element we need based on the position held in the view
			int position = getAdapterPosition();
			MediaItem mediaItem = SeriesDetailAdapter.this.seriesDetailsList.get(position);

			Domain domain = null;

			for (Domain d : AppConfig.DOMAINS) {
				if (d.getUrl().equals(mediaItem.getDomain())) {
					domain = d;
					break;
				}
			}

			Uri uri = Uri.parse(String.format("%s/series/%s/%s/%s.%s",
					domain.getURLAndPort(),
					domain.getUserName(),
					domain.getPassword(),
					mediaItem.getId(),
					mediaItem.getExtension()));

			String type = null;

			if(mediaItem.getExtension().equalsIgnoreCase("mp4")){
				type = "video/mp4";
			}
			else if(mediaItem.getExtension().equalsIgnoreCase("avi")){
				type = "video/x-msvideo";
			}
			else if(mediaItem.getExtension().equalsIgnoreCase("mkv")){
			}

			// true when MX Player Pro could not be started and the free version should be tried
			boolean workingMXPro = true;

			PackageManager pm = context.getPackageManager();
			Intent intent;

			// The first attempt targets the package set on the intent. workingMXPro is cleared
			// only after startActivity returns normally, so an unresolved package or a thrown
			// exception falls through to the second package.
			try {

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setPackage("com.mxtech.videoplayer.pro");
				intent.setDataAndType(uri, "video/*");

				// attempt to do the intent
				if (intent.resolveActivity(pm) != null) {

					// flag for mx:
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					context.startActivity(intent);
					workingMXPro = false;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			// The second package is tried only when the first did not start. If neither resolves,
			// nothing happens and no message is shown.
			if(workingMXPro){

				try {

					intent = new Intent(Intent.ACTION_VIEW);
					intent.setPackage("com.mxtech.videoplayer.ad");
					intent.setDataAndType(uri, "video/*");

					if (intent.resolveActivity(pm) != null) {

						// flag for mx:
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		}

		/**
		 * Gives PlayerCallback users this holder's package manager, taken from its context.
		 */
		@Override
		public PackageManager getPM() {
			return context.getPackageManager();
		}


		@Override
		public void onClick(View view) {

			// The episode is marked watched before the player is chosen. Any DEFAULT_PLAYER value
			// not matched below falls back to VlcPlayerActivity. The fireIntent(Class) and
			// fireMXIntent paths mark it watched again, which rewrites the same key with the same
			// value.
			toggleWatched(view);

			if(AppConfig.DEFAULT_PLAYER == AppConfig.CONFIG_PREFERRED_PLAYER_VLC)
				fireIntent(VlcPlayerActivity.class);
			else if(AppConfig.DEFAULT_PLAYER == AppConfig.CONFIG_PREFERRED_PLAYER_EXO)
				fireIntent(VodPlayActivity.class);
			else if (AppConfig.DEFAULT_PLAYER == AppConfig.CONFIG_PREFERRED_PLAYER_MX)
				fireMXIntent();
			else
				fireIntent(VlcPlayerActivity.class);
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {

			int position = getAdapterPosition();
			// The background changes only when the adapter position differs from getOldPosition;
			// when the two are equal, the current background is left as it is.
			int oldPosition = getOldPosition();

			if( hasFocus && position != oldPosition ) {
				// The highlight goes on the image's parent view, so it frames the row container
				// rather than the image alone.
				View parentView = (View)movieImage.getParent();
				parentView.setBackground( view.getResources().getDrawable(R.drawable.mediaitem_view_display_highlighted, null)  );
			}
			else if( !hasFocus && position != oldPosition ) {
				View parentView = (View)movieImage.getParent();
				parentView.setBackground( view.getResources().getDrawable(R.drawable.mediaitem_view_display, null)  );
			}

			if (hasFocus) {
				// A new scroller is built on every focus gain and replaces the one created in the
				// constructor. It snaps the focused row to the top of the list.
				smoothScroller = new LinearSmoothScroller(context) {
					@Override
					protected int getVerticalSnapPreference() {
						return LinearSmoothScroller.SNAP_TO_START;
					}
				};
				smoothScroller.setTargetPosition(position);
				SeriesDetailAdapter.this.gridLayoutManager.startSmoothScroll(smoothScroller);
			}
		}


		/**
		 * For example, id 55, parent id 7 and domain string D give the key watched_55_7_D, stored
		 * with value "1". The item flag and tick are then updated so the row shows watched at
		 * once.
		 */
		public void toggleWatched(View view){
			int position = getAdapterPosition();
			MediaItem mediaItem = SeriesDetailAdapter.this.seriesDetailsList.get(position);

			// store the updated mediaItem
			String key = String.format("watched_%s_%s_%s",
					mediaItem.getId(),
					mediaItem.getParentId(),
					mediaItem.getDomain());
			(new ConfigStore()).storeConfigItem(key, "1", null);
			mediaItem.setWatched(true);
			tickImage.setVisibility(View.VISIBLE);
		}

	}

}
