/*
 * Collects Twitter and Instagram handle strings from two JSON arrays into lists, and the nested
 * FACTORY builds an instance whose arrays are both empty. A missing array is read as empty, so
 * both lists are never null. Only the Twitter list has a getter.
 */
package io.aida.plato.models;

import json.JsonHelper;
import app.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialLinks extends JsonModel {
    /**
     * Shared factory. Its public constructor ignores the DefaultConstructorMarker argument, so
     * passing null is enough.
     */
    public static final FACTORY Factory = new FACTORY(null);
    private final ArrayList<String> twitterHandles = new ArrayList<>();
    private final ArrayList<String> instagramHandles = new ArrayList<>();

    /**
     * Returns the live list, so changes made by a caller show up in this object.
     */
    public final ArrayList<String> getTwitterHandles() {
        return this.twitterHandles;
    }

    public SocialLinks(JSONObject json) {
        super(json.toString());
        // Each element must be a string. A null from getStringAt throws at checkNotNull and stops
        // construction, and the Instagram array gets the same check.
        JSONArray twitmaybe = JsonHelper.INSTANCE.getArrayOrEmpty(json, "twitter");
        int twitterCount = twitmaybe.length();
        for (int i = 0; i < twitterCount; i++) {
            String handle = JsonHelper.INSTANCE.getStringAt(twitmaybe, i);
            Intrinsics.checkNotNull(handle);
            this.twitterHandles.add(handle);
        }

        JSONArray instamaybe = JsonHelper.INSTANCE.getArrayOrEmpty(json, "instagram");
        int count = instamaybe.length();
        for (int i = 0; i < count; i++) {
            String handle = JsonHelper.INSTANCE.getStringAt(instamaybe, i);
            Intrinsics.checkNotNull(handle);
            this.instagramHandles.add(handle);
        }
    }

    /** Both handle lists empty (Factory.create()), as the social timeline starts. */
    public static SocialLinks empty() {
        return Factory.create();
    }

    public static final class FACTORY {
        public final SocialLinks create() {
            // Builds JSON with both keys set to empty arrays and runs it through the normal
            // constructor. The raw text given to JsonModel therefore holds those two empty arrays.
            JSONObject json = new JsonObjectBuilder().putArray("twitter", new JSONArray()).putArray("instagram", new JSONArray()).build();
            return new SocialLinks(json);
        }

        private FACTORY() {
        }

        public FACTORY(DefaultConstructorMarker marker) {
            this();
        }
    }
}
