package app.model.skin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One skin of the catalogue. Gson fills it from the server's skin list with the field names as
 * the JSON keys; the load tasks build it from a database row. selected and selectable are list
 * state only and are neither stored nor read from JSON.
 */
public class Skin implements Parcelable {

    public long id;
    public String title;
    public String text;
    public String image;
    public String resource;
    public boolean favorite;
    public transient boolean selected;
    public transient boolean selectable;

    public Skin(long id, String title, String text, String image, String resource, int favorite) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.image = image;
        this.resource = resource;
        this.favorite = favorite == 1;
    }

    protected Skin(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<Skin> CREATOR = new Creator<Skin>() {
        @Override
        public Skin createFromParcel(Parcel in) {
            return new Skin(in);
        }

        @Override
        public Skin[] newArray(int size) {
            return new Skin[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(image);
        dest.writeString(resource);
        dest.writeInt(favorite ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getResource() {
        return resource;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
