/*
 * Models one node of the media tree, from a category down to an episode, and carries the whole
 * subtree through a Parcel. Seasons hold their episodes in subItems, and writeToParcel writes each
 * child inline after its parent, so one parcel carries a whole season with its episodes. The
 * constructor reads that layout back in the same order, calling itself for each child, which
 * rebuilds the tree in the same order. setName keeps sanitizedName in step with name, and setIdStr
 * keeps the numeric id in step with idStr whenever the text parses as an int.
 */
package app.iptv.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

/**
 * A category, movie, series, season or episode. Seasons carry their episodes as sub items, and
 * the whole tree travels in intents.
 */
public class MediaItem implements Parcelable {

    /**
     * Parcelable needs this static CREATOR; each parcel it reads may hold a whole nested tree, not
     * just one item.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    private int id;
    private int typeId;
    /**
     * Links an item to its parent by number; nothing here checks that such a parent exists.
     */
    private int parentId;
    private String idStr;
    private String name;
    /**
     * Derived from name by sanitizeName; it has no setter of its own, only the public
     * sanitizeName, which can set it from any string.
     */
    private String sanitizedName;
    private String smallImage;
    private String largeImage;
    private String domain;
    private String description;
    private String director;
    private String actors;
    private String rating;
    private String addedDate;
    private String startDateTime;
    private String length;
    private String extension;
    private String seriesName;
    private String title;
    private String subCount;
    /**
     * New items start unwatched and visible; these defaults hold only until a Parcel or a setter
     * replaces them.
     */
    private boolean watched = false;
    private boolean visible = true;
    /**
     * Stays null unless setGenres sets it; the parcel records null and non-null separately, so
     * null survives a round trip.
     */
    private LinkedList<String> genres;
    /**
     * Null until the first addSubItem call, so getSubItems answers null for an item that has no
     * children.
     */
    private LinkedList<MediaItem> subItems;

    public MediaItem() {
    }

    /**
     * The read order mirrors writeToParcel: three ints, seventeen strings, two flags, then genres
     * and the children.
     */
    protected MediaItem(Parcel in) {
        this.id = in.readInt();
        this.typeId = in.readInt();
        this.parentId = in.readInt();
        this.idStr = in.readString();
        this.name = in.readString();
        this.sanitizedName = in.readString();
        this.smallImage = in.readString();
        this.largeImage = in.readString();
        this.domain = in.readString();
        this.description = in.readString();
        this.director = in.readString();
        this.actors = in.readString();
        this.rating = in.readString();
        this.addedDate = in.readString();
        this.startDateTime = in.readString();
        this.length = in.readString();
        this.extension = in.readString();
        this.seriesName = in.readString();
        this.title = in.readString();
        this.subCount = in.readString();
        this.watched = in.readInt() == 1;
        this.visible = in.readInt() == 1;
        // A leading 1 means a genre list follows; 0 means genres was null and nothing else was
        // written for it.
        if (in.readInt() == 1) {
            this.genres = new LinkedList<String>();
            in.readStringList(this.genres);
        }
        // Each child is read by this same constructor, so the tree is rebuilt depth first; a count
        // of 0 leaves subItems null, and an empty list written earlier therefore also comes back
        // as null.
        int subItemCount = in.readInt();
        for (int i = 0; i < subItemCount; i++) {
            addSubItem(new MediaItem(in));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.typeId);
        dest.writeInt(this.parentId);
        dest.writeString(this.idStr);
        dest.writeString(this.name);
        dest.writeString(this.sanitizedName);
        dest.writeString(this.smallImage);
        dest.writeString(this.largeImage);
        dest.writeString(this.domain);
        dest.writeString(this.description);
        dest.writeString(this.director);
        dest.writeString(this.actors);
        dest.writeString(this.rating);
        dest.writeString(this.addedDate);
        dest.writeString(this.startDateTime);
        dest.writeString(this.length);
        dest.writeString(this.extension);
        dest.writeString(this.seriesName);
        dest.writeString(this.title);
        dest.writeString(this.subCount);
        dest.writeInt(this.watched ? 1 : 0);
        dest.writeInt(this.visible ? 1 : 0);
        // The presence flag lets the reader tell a null list from an empty one.
        dest.writeInt(this.genres != null ? 1 : 0);
        if (this.genres != null) {
            dest.writeStringList(this.genres);
        }
        // A null list and an empty list both write a count of 0; every child then writes its whole
        // record, including its own children, directly after the count.
        dest.writeInt(this.subItems != null ? this.subItems.size() : 0);
        if (this.subItems != null) {
            for (MediaItem subItem : this.subItems) {
                subItem.writeToParcel(dest, flags);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The name as the grids show it, with the stored '''' escape of an apostrophe undone. */
    public void sanitizeName(String name) {
        // Turns each four-apostrophe run into one apostrophe and then trims spaces, e.g. " It''''s
        // On " becomes "It's On"; null stays null.
        this.sanitizedName = name == null ? null : name.replace("''''", "'").trim();
    }

    public String getSanitizedName() {
        return this.sanitizedName;
    }

    /**
     * Always recomputes sanitizedName, so the two names can only drift apart through a direct
     * sanitizeName call.
     */
    public void setName(String name) {
        this.name = name;
        sanitizeName(name);
    }

    public String getName() {
        return this.name;
    }

    /** Also sets the numeric id when the text is a number. */
    public void setIdStr(String idStr) {
        // idStr is always stored, even when it does not parse.
        this.idStr = idStr;
        try {
            // Text such as "42" sets id to 42; null, non-numeric text or a number outside the int
            // range throws here, and id keeps its earlier value.
            this.id = Integer.parseInt(idStr);
        } catch (Exception e) {
        }
    }

    public String getIdStr() {
        return this.idStr;
    }

    /**
     * Creates the list on first use and appends at the end, so children keep their call order
     * through a parcel round trip.
     */
    public void addSubItem(MediaItem subItem) {
        if (this.subItems == null) {
            this.subItems = new LinkedList<MediaItem>();
        }
        this.subItems.addLast(subItem);
    }

    public LinkedList<MediaItem> getSubItems() {
        return this.subItems;
    }

    public boolean isWatched() {
        return this.watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGenres(LinkedList<String> genres) {
        this.genres = genres;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getParentId() {
        return this.parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getSmallImage() {
        return this.smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getLargeImage() {
        return this.largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirector() {
        return this.director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActors() {
        return this.actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getRating() {
        return this.rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAddedDate() {
        return this.addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getStartDateTime() {
        return this.startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getLength() {
        return this.length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSeriesName() {
        return this.seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubCount() {
        return this.subCount;
    }

    public void setSubCount(String subCount) {
        this.subCount = subCount;
    }
}
