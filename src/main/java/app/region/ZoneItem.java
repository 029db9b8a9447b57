/*
 * A Parcelable region entry holding state, zone, pattern and a key, or a placeholder that carries
 * only the key. The Parcel round trip writes and reads the five fields in the same fixed order.
 */
package app.region;

import android.os.Parcel;
import android.os.Parcelable;

public class ZoneItem implements Parcelable {
    /**
     * Parcelable needs this static CREATOR; it rebuilds items through the Parcel constructor.
     */
    public static final Creator<ZoneItem> CREATOR = new Creator<ZoneItem>() {
        @Override
        public ZoneItem createFromParcel(Parcel source) {
            return new ZoneItem(source);
        }

        @Override
        public ZoneItem[] newArray(int size) {
            return new ZoneItem[size];
        }
    };
    private String key;
    private String state, zone, pattern;
    private boolean placeholder;
    public String getZone() {
        return zone;
    }
    public String getState() {
        return state;
    }
    public String getKey() {
        return key;
    }
    public String getPattern() {
        return pattern;
    }
    public ZoneItem(String state, String zone, String pattern, String key) {
        this.state = state;
        this.zone = zone;
        this.pattern = pattern;
        this.key = key;
        placeholder = false;
    }
    /**
     * Placeholder form: state, zone and pattern stay null, and isPlaceholder returns true.
     */
    public ZoneItem(String key) {
        this.key = key;
        placeholder = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
        dest.writeString(this.zone);
        dest.writeString(this.pattern);
        dest.writeString(this.key);
        // The boolean travels as one byte, 1 or 0; any non-zero byte reads back as true.
        dest.writeByte(this.placeholder ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads must follow writeToParcel's order exactly, or fields would take each other's values.
     */
    protected ZoneItem(Parcel in) {
        this.state = in.readString();
        this.zone = in.readString();
        this.pattern = in.readString();
        this.key = in.readString();
        this.placeholder = in.readByte() != 0;
    }

}
