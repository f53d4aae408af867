/*
 * Builds a tag from JSON and plugs it into the Spyglass mention and suggestion interfaces by
 * exposing its tag text. It travels between Android components as a Parcel that holds its JSON
 * string. writeToParcel and the parcel constructor must stay in step: one writes getJson, and the
 * other reads that string back and reparses it.
 */
package io.aida.plato.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class Tag extends JsonModel implements Suggestible, Mentionable {
    public Tag(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        // Missing tag text gives an empty string, which every display and suggestion method then
        // returns.
        text = helper.getStringOr(jsonObject, "tag", "");
        helper.getIntOr(jsonObject, "count", 0);
        helper.getIntOr(jsonObject, "priority", 0);
    }

    private final String text;

    /**
     * Tags with the same text get the same id, because the id is the text's hash code.
     */
    public int getSuggestibleId() {
        return text.hashCode();
    }

    public String getSuggestiblePrimaryText() {
        return text;
    }

    public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        return text;
    }


    /**
     * FULL_DELETE makes the editor remove the whole mention at once rather than one character at a
     * time.
     */
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        return Mentionable.MentionDeleteStyle.FULL_DELETE;
    }

    /**
     * Zero, because the parcel carries only a string and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getJson());
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild Tag objects from a Parcel.
     */
    public static final Creator CREATOR = new Creator(null);


    public static final class Creator implements Parcelable.Creator<Tag> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @Override
        public Tag createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new Tag(parcel);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }

    }

    /**
     * Reads the single string written by writeToParcel and parses it back into the JSON object the
     * main constructor expects.
     */
    public Tag(android.os.Parcel parcel) {
        this(JsonHelper.INSTANCE.parseObject(parcel.readString()));
    }
}
