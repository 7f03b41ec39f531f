/*
 * Makes a MediaItem that can travel in a Parcel by keeping its own copies of id, typeId, parentId,
 * idStr, name, smallImage, domain and watched, and overriding the matching accessors to use them.
 * The Parcel constructor reads these values in the exact order writeToParcel writes them, and the
 * format depends on that order. No other MediaItem state is written, so it does not survive a
 * round trip.
 */
package app.iptv.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableMediaItem extends MediaItem implements Parcelable {

    public static final Creator<ParcelableMediaItem> CREATOR = new Creator<ParcelableMediaItem>() {
        public ParcelableMediaItem createFromParcel(Parcel in) {
            return new ParcelableMediaItem(in);
        }

        public ParcelableMediaItem[] newArray(int size) {
            return new ParcelableMediaItem[size];
        }
    };



    private int id;
    private int typeId;
    private int parentId;

    private String idStr;
    private String name;
    private String smallImage;
    private String domain;
    private boolean watched;



    public ParcelableMediaItem(){

    }



    public ParcelableMediaItem(Parcel in){
        this.id = in.readInt();
        this.typeId = in.readInt();
        this.parentId = in.readInt();
        this.idStr = in.readString();
        this.name = in.readString();
        this.smallImage = in.readString();
        this.domain = in.readString();
        // watched travels as a long: 1 for true and 0 for false.
        this.watched = in.readLong() == 1;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getIdStr() {
        return idStr;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getParentId() {
        return parentId;
    }

    @Override
    public String getSmallImage() {
        return smallImage;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public boolean isWatched() {
        return watched;
    }

    @Override
    public void setDomain(String domain) {
        this.domain = domain;

    }

    @Override
    public void setId(int id) {
        this.id = id;

    }

    /**
     * idStr also sets id when it parses as an int; for example, "42" gives 42. Otherwise id keeps
     * its earlier value.
     */
    @Override
    public void setIdStr(String idStr) {
        this.idStr = idStr;
        try{
            this.id = Integer.parseInt(idStr);
        }catch(Exception e){

        }
    }

    @Override
    public void setName(String name) {
        this.name = name;

        // The name is stored as given before sanitizeName is called with it.
        sanitizeName(name);
    }

    @Override
    public void setParentId(int parentId) {
        this.parentId = parentId;

    }

    @Override
    public void setSmallImage(String smallImage) {
        if (smallImage == null) this.smallImage = smallImage;
        else this.smallImage = smallImage.replaceAll("\\\\", "");

    }

    @Override
    public void setTypeId(int typeId) {
        this.typeId = typeId;

    }

    @Override
    public void setWatched(boolean watched) {
        this.watched = watched;

    }




    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.typeId);
        dest.writeInt(this.parentId);
        dest.writeString(this.idStr);
        dest.writeString(this.name);
        dest.writeString(this.smallImage);
        dest.writeString(this.domain);
        dest.writeLong(this.watched ? 1 : 0);
    }




}
