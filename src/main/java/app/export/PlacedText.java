/*
 * A string with an x and y position that can travel between Android components in a Parcel.
 * writeToParcel writes text, x and y in that order, and the Parcel constructor reads them back in
 * the same order, so the two must change together.
 */
package app.export;

import android.os.Parcel;
import android.os.Parcelable;

public class PlacedText implements Parcelable {
    private final String text;
    private final float x;
    private final float y;

    public PlacedText(String text, float x, float y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public int describeContents() {
        // The class holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    protected PlacedText(Parcel in) {
        // A null text written to the Parcel reads back as null.
        text = in.readString();
        x = in.readFloat();
        y = in.readFloat();
    }

    public static final Parcelable.Creator<PlacedText> CREATOR = new Parcelable.Creator<PlacedText>() {
        @Override
        public PlacedText createFromParcel(Parcel parcel) {
            return new PlacedText(parcel);
        }

        @Override
        public PlacedText[] newArray(int i) {
            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // requires.
            return new PlacedText[i];
        }
    };
}
