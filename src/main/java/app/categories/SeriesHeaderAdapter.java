/*
 * Feeds a RecyclerView with one card per MediaItem from the list given to the constructor. Each
 * card shows either the item's small image or its name text, and only the visible one is focusable
 * and clickable; onBindViewHolder and the image-load callbacks switch between the two. Gaining
 * focus highlights the card and smooth-scrolls it to the top through the GridLayoutManager, which
 * must be set with setGridLayoutManager before any card can take focus. A click opens
 * SeriesDetailActivity with the item and any name or picture values set on the adapter. A long
 * click on a watched card offers to clear the watched flag on all of its sub-items.
 */
package app.categories;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import java.util.LinkedList;

import app.iptv.data.ConfigStore;
import app.iptv.data.MediaItem;
import app.iptv.data.AppConfig;

public class SeriesHeaderAdapter extends RecyclerView.Adapter<SeriesHeaderAdapter.SeriesHeaderViewHolder> {
    /**
     * The name and the two picture strings are added as extras on click, each only when it is
     * non-null.
     */
    private String name = null;
    private String smallPic = null;
    private String largePic = null;

    /**
     * Used as the large image for items that have none, and as the fallback image when binding
     * throws.
     */
    private String seriesOverviewPic;

    private LinkedList<MediaItem> seriesHeader;
    /**
     * A separate list filled with the same entries at construction time; later changes to
     * seriesHeader are not reflected in it.
     */
    private LinkedList<MediaItem> seriesHeaderCopy;

    /**
     * Drives the smooth scroll on focus; it is null until setGridLayoutManager is called.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * The given list is kept as it is, so any later change by the caller shows up in getItemCount
     * and in binding.
     */
    public SeriesHeaderAdapter(LinkedList<MediaItem> seriesHeader) {
        this.seriesHeader = seriesHeader;
        seriesHeaderCopy = new LinkedList<>();
        seriesHeaderCopy.addAll(seriesHeader);
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    @Override
    public int getItemCount() {
        return seriesHeader.size();
    }

    public String getLargePic() {
        return largePic;
    }

    public String getName() {
        return name;
    }

    public String getSeriesOverviewPic() {
        return seriesOverviewPic;
    }

    public String getSmallPic() {
        return smallPic;
    }

    @Override
    public void onBindViewHolder(SeriesHeaderViewHolder viewHolder, final int position) {
        MediaItem mediaItem = seriesHeader.get(position);

        // A "<<GEN" suffix is cut off for display, so "Season 1<<GEN" shows "Season 1". The cut is
        // made at the first occurrence of "<<GEN".
        if (mediaItem.getName().endsWith("<<GEN")) {
            viewHolder.textView.setText(mediaItem.getName().substring(0, mediaItem.getName().indexOf("<<GEN")));
        } else {
            viewHolder.textView.setText(mediaItem.getName());
        }

        ImageView imageView = viewHolder.movieImage;

        try {
            if (seriesOverviewPic != null && seriesOverviewPic.trim().length() > 0) {
                // This writes the overview picture into the shared MediaItem, so it also travels
                // in the click extras.
                if (mediaItem.getLargeImage() == null) {
                    mediaItem.setLargeImage(seriesOverviewPic);
                }
            }

            if (mediaItem.isWatched()) {
                viewHolder.tickImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tickImage.setVisibility(View.INVISIBLE);
            }

            // The image path is used only when a small image exists and the entry is not a "<<GEN"
            // one. The load is asynchronous, and its callbacks decide the card's mode.
            if (mediaItem.getSmallImage() != null && !mediaItem.getName().endsWith("<<GEN")) {
                AppConfig.picasso
                      .load(Uri.parse(mediaItem.getSmallImage()))
                      .into(
                              imageView,
                              new Callback() {
                                  @Override
                                  public void onSuccess() {
                                      // Image mode: the image becomes the focus and click target,
                                      // and the name text is hidden and skipped by focus.
                                      viewHolder.movieImage.setVisibility(View.VISIBLE);
                                      viewHolder.movieImage.setFocusable(true);
                                      viewHolder.movieImage.setClickable(true);

                                      viewHolder.textView.setVisibility(View.INVISIBLE);
                                      viewHolder.textView.setFocusable(false);
                                      viewHolder.textView.setClickable(false);
                                  }

                                  @Override
                                  public void onError(Exception e) {
                                      // Focus is read before the image is made unfocusable, so
                                      // that it can be moved to the text instead of being lost.
                                      boolean hasFocus = viewHolder.movieImage.isFocused();

                                      viewHolder.movieImage.setVisibility(View.INVISIBLE);
                                      viewHolder.movieImage.setFocusable(false);
                                      viewHolder.movieImage.setClickable(false);

                                      viewHolder.textView.setVisibility(View.VISIBLE);
                                      viewHolder.textView.setFocusable(true);
                                      viewHolder.textView.setClickable(true);


                                      if (hasFocus) {
                                          viewHolder.textView.requestFocus();
                                      }

                                      e.printStackTrace();
                                  }
                              }
                      );
            } else {
                // Same text-mode switch as onError, used when there is no small image or the entry
                // is a "<<GEN" one. A load still pending for a recycled view's last entry is
                // cancelled, so it can't switch the view back to that entry's image.
                AppConfig.picasso.cancelRequest(imageView);
                boolean hasFocus = viewHolder.movieImage.isFocused();

                viewHolder.movieImage.setVisibility(View.INVISIBLE);
                viewHolder.movieImage.setFocusable(false);
                viewHolder.movieImage.setClickable(false);

                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setFocusable(true);
                viewHolder.textView.setClickable(true);


                if (hasFocus) {
                    viewHolder.textView.requestFocus();
                }
            }
        } catch (Exception ex) {
            // An exception inside the try shows the overview picture, or a blank drawable if there
            // is none, and leaves visibility as it was.
            if (seriesOverviewPic != null && seriesOverviewPic.trim().length() > 0) {
                AppConfig.picasso.load(seriesOverviewPic).into(imageView);
            } else {
                AppConfig.picasso.load(R.drawable.blank).into(imageView);
            }

            ex.printStackTrace();
        }
    }

    @Override
    public SeriesHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // The view is inflated with attachToRoot false because the RecyclerView attaches it
        // itself.
        View mediaItemView = LayoutInflater.from(context).inflate(R.layout.mediaitemdetailseries, parent, false);

        return new SeriesHeaderViewHolder(context, mediaItemView);
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public void setLargePic(String largePic) {
        this.largePic = largePic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeriesOverviewPic(String seriesOverviewPic) {
        this.seriesOverviewPic = seriesOverviewPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    //==============================================================================

    public class SeriesHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
        public ImageView movieImage;
        public TextView textView;
        public ImageView tickImage;


        /**
         * Replaced by a new LinearSmoothScroller on each focus gain. SNAP_TO_START lines the
         * card's top up with the list's top.
         */
        RecyclerView.SmoothScroller smoothScroller = null;

        private Context context;

        /**
         * Both the image and the text get the same click, long-click and focus listeners, so
         * whichever is visible handles input.
         */
        public SeriesHeaderViewHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;

            movieImage = itemView.findViewById(R.id.seriesHeaderDetailImageView);
            movieImage.setOnClickListener(this);
            movieImage.setOnLongClickListener(this);
            movieImage.setOnFocusChangeListener(this);

            textView = itemView.findViewById(R.id.name);
            textView.setOnClickListener(this);
            textView.setOnLongClickListener(this);
            textView.setOnFocusChangeListener(this);

            smoothScroller = new LinearSmoothScroller(context) {
                @Override
                protected int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }
            };

            tickImage = itemView.findViewById(R.id.greentick);

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The item is looked up by its current adapter position at click time.
            MediaItem mediaItem = seriesHeader.get(position);

            Intent intent = new Intent(this.context, SeriesDetailActivity.class);

            mediaItem.setIdStr(mediaItem.getIdStr());
            intent.putExtra("mediaitem", mediaItem);

            if (name != null) {
                intent.putExtra("name", name);
            }

            if (smallPic != null) {
                intent.putExtra("smallpic", smallPic);
            }

            if (largePic != null) {
                intent.putExtra("largepic", largePic);
            }

            context.startActivity(intent);
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            int position = getAdapterPosition();

            // The highlight goes on the image or on the text depending on the image's visibility,
            // not on which view fired the event.
            if (this.movieImage.getVisibility() == View.VISIBLE) {
                if (b) {
                    movieImage.setBackground(view.getResources().getDrawable(R.drawable.mediaitem_view_display_highlighted, null));

                    smoothScroller = new LinearSmoothScroller(context) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };

                    smoothScroller.setTargetPosition(position);

                    gridLayoutManager.startSmoothScroll(smoothScroller);
                } else {
                    movieImage.setBackground(view.getResources().getDrawable(R.drawable.mediaitem_view_display, null));
                }
            } else {
                if (b) {
                    textView.setBackground(view.getResources().getDrawable(R.drawable.amv_button_information_highlighted, null));

                    smoothScroller = new LinearSmoothScroller(context) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };

                    smoothScroller.setTargetPosition(position);

                    gridLayoutManager.startSmoothScroll(smoothScroller);
                } else {
                    textView.setBackground(view.getResources().getDrawable(R.drawable.amv_button_information, null));
                }
            }
       }

        @Override
        public boolean onLongClick(View view) {
            // The long click is consumed only while the tick is showing; otherwise it returns
            // false and falls through.
            if (tickImage != null && tickImage.getVisibility() == View.VISIBLE) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The position is read when "Yes" is pressed, not when the dialog
                                // opened.
                                int position = getAdapterPosition();
                                MediaItem mediaItem = seriesHeader.get(position);

                                ConfigStore configStore = new ConfigStore();
                                // Each sub-item is saved with watched=false, while the season item
                                // itself is only flagged in memory and its tick hidden. "No" does
                                // nothing.
                                for (MediaItem episode : mediaItem.getSubItems()) {
                                    episode.setWatched(false);
                                    configStore.updateWatchedMediaItem(episode);
                                }
                                mediaItem.setWatched(false);
                                tickImage.setVisibility(View.INVISIBLE);
                            break;
                        }
                    }
                };

                new AlertDialog.Builder(context).setMessage("Remove all watched data for this season?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

                return true;
            }

            return false;
        }
    }
}
