/*
 * Models one feature parsed from JSON as its id, type, name, color, position, hidden flag, icon,
 * config, cover tags and nested sub-features. It can be built from JSON, from explicit fields, or
 * empty through Companion.createEmpty. The field-based path has Companion.buildJson write those
 * fields back into JSON for the parent. Features sort by position in ascending order. createWidget
 * maps the feature type string to a SyncRepository built for this feature's id and the given
 * organisation level.
 */
package io.aida.plato.models;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.feature.AssessmentRepository;
import app.feature.BlogRepository;
import app.feature.ConnectRepository;
import app.feature.EventRsvpFeature;
import app.feature.ExhibitorFeature;
import app.feature.FaqFeature;
import app.feature.ForumRepository;
import app.feature.GalleryFeed;
import app.feature.InfoRepository;
import app.feature.PollFeature;
import app.feature.PresentationListRepository;
import app.feature.PuzzlesFeature;
import app.feature.SessionsService;
import app.feature.SocialRepository;
import app.feature.SpeakersFeed;
import app.feature.SpinwheelsFeed;
import app.feature.SponsorCategoriesFeed;
import app.feature.SurveysFeature;
import app.feature.TimelineFeature;
import app.feature.WebViewFeature;
import app.json.JsonArrayBuilder;
import app.json.JsonObjectBuilder;
import app.json.JsonHelper;
import app.sync.SyncRepository;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Feature extends JsonModel implements Comparable<Feature> {
    /**
     * Static holder for buildJson and createEmpty; its constructor is private, so this field is
     * its only instance.
     */
    public static final Companion Companion = new Companion();
    private final String featureId;
    private final TagList2 cover;
    private final JsonConfig config;
    private final AppIcon icon;
    /**
     * Sort key for compareTo; it falls back to 0 when absent.
     */
    private final int position;
    /**
     * The only field that can change after construction, through setName.
     */
    private String name;
    private final String color;
    private final FeatureList subFeatures;
    private final String featureType;
    private final boolean hidden;

    /** A feature with no id, type or settings (the admin grid's Notifications tile, which belongs to no feature). */
    public static Feature empty() {
        return new Feature(new JSONObject());
    }

    public Feature(JSONObject jo) {
        super(jo.toString());
        Intrinsics.checkNotNullParameter(jo, "json");
        // The four string reads may give null, so getId, getFeatureType, getName and getColor can
        // return null. hidden falls back to false. Sub-features, cover, icon and config are built
        // from an empty array or object when absent, so those fields are never null.
        featureId = JsonHelper.INSTANCE.getStringOrNull(jo, "id");
        position = JsonHelper.INSTANCE.getIntOr(jo, "position", 0);
        featureType = JsonHelper.INSTANCE.getStringOrNull(jo, "feature_type");
        name = JsonHelper.INSTANCE.getStringOrNull(jo, "name");
        color = JsonHelper.INSTANCE.getStringOrNull(jo, "color");
        hidden = JsonHelper.INSTANCE.getBooleanOr(jo, "hidden", false);
        subFeatures = new FeatureList(JsonHelper.INSTANCE.getArrayOrEmpty(jo, "sub_features"));
        cover = new TagList2(JsonHelper.INSTANCE.getArrayOrEmpty(jo, "cover"));
        icon = new AppIcon(JsonHelper.INSTANCE.getObjectOr(jo, "icon", new JSONObject()));
        config = new JsonConfig(JsonHelper.INSTANCE.getObjectOr(jo, "config", new JSONObject()));
    }

    @Override
    public int compareTo(Feature another) {
        Intrinsics.checkNotNullParameter(another, "another");
        // Ascending by position: positions 2 and 5 give -3, so the feature at 2 comes first; equal
        // positions compare as 0.
        return this.position - another.position;
    }

    public final String getColor() {
        return color;
    }

    public final TagList2 getCover() {
        return cover;
    }

    public final JsonConfig getConfig() {
        return config;
    }

    /** The config under the name the event screen reads it by. */
    public final JsonConfig getSettings() {
        return config;
    }

    public final AppIcon getIcon() {
        return icon;
    }

    public final String getName() {
        return name;
    }

    public final SyncRepository<?> createWidget(Context context, OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        // Types are checked in this order by exact, case-sensitive match, and the first match
        // builds a repository. A null or unknown type matches nothing, and the method returns
        // null.
        if (isType("Info")) {
            String id = featureId;
            // Each type that builds a repository needs a non-null id; a feature of such a type
            // without one fails here with an exception instead of returning null.
            Intrinsics.checkNotNull(id);
            return new InfoRepository(context, id, level);
        }
        if (isType("Timeline")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new TimelineFeature(context, id, level);
        }
        if (isType("Blogs")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new BlogRepository(context, id, level);
        }
        if (isType("Faqs")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new FaqFeature(context, id, level);
        }
        if (isType("Gallery")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new GalleryFeed(context, id, level);
        }
        if (isType("Sponsors")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            // Sponsors and Exhibitors take the level before the id, unlike the other repositories.
            return new SponsorCategoriesFeed(context, level, id);
        }
        if (isType("Exhibitors")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new ExhibitorFeature(context, level, id);
        }
        if (isType("Polls")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new PollFeature(context, id, level);
        }
        if (isType("WebViews")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new WebViewFeature(context, id, level);
        }
        // Profile and FeatureGroup are recognised types with no repository, so they return null
        // just as an unmatched type does.
        if (isType("Profile")) {
            return null;
        }
        if (isType("FeatureGroup")) {
            return null;
        }
        if (isType("Agenda")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new SessionsService(context, id, level);
        }
        if (isType("EventCalendar")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new EventRsvpFeature(context, id, level);
        }
        if (isType("Connect")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new ConnectRepository(context, id, level);
        }
        if (isType("Speakers")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new SpeakersFeed(context, id, level);
        }
        if (isType("Spinwheel")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new SpinwheelsFeed(context, id, level);
        }
        if (isType("Assessments")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new AssessmentRepository(context, id, level);
        }
        if (isType("Surveys")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new SurveysFeature(context, id, level);
        }
        if (isType("Social")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new SocialRepository(context, id, level);
        }
        if (isType("Presentations")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new PresentationListRepository(context, id, level);
        }
        if (isType("Forum")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new ForumRepository(context, id, level);
        }
        if (isType("Puzzle")) {
            String id = featureId;
            Intrinsics.checkNotNull(id);
            return new PuzzlesFeature(context, id, level);
        }
        return null;
    }

    public final String getId() {
        return featureId;
    }

    public final FeatureList getSubFeatures() {
        return subFeatures;
    }

    public final String getFeatureType() {
        return featureType;
    }

    public final boolean hasCover() {
        // True when the cover list has at least one entry; the field-based and empty constructors
        // always leave the cover empty, so it is false for them.
        return !cover.isEmpty();
    }

    /**
     * areEqual is used, so a null featureType equals no given type, and matching is exact and
     * case-sensitive.
     */
    public final boolean isType(String type) {
        Intrinsics.checkNotNullParameter(type, "type");
        return Intrinsics.areEqual(featureType, type);
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Only this field changes; the JSON string handed to the parent at construction keeps the old
     * name.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public Feature(String id, int position, String type, String name, FeatureList subFeatures,
            String color, AppIcon icon, boolean hidden, JsonConfig featureConfig) {
        // The parent receives JSON that buildJson assembles from the given fields. The config is
        // not part of that JSON, and the cover is always an empty list. The super call must come
        // first in Java, so it runs before the null checks below.
        super(Companion.buildJson(id, position, type, name, color, hidden, icon, subFeatures).toString());
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(subFeatures, "subFeatures");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(icon, "icon");
        Intrinsics.checkNotNullParameter(featureConfig, "featureConfig");
        this.featureId = id;
        this.position = position;
        this.featureType = type;
        this.name = name;
        this.subFeatures = subFeatures;
        this.color = color;
        this.icon = icon;
        this.hidden = hidden;
        this.config = featureConfig;
        this.cover = new TagList2(new JSONArray());
    }

    /**
     * Called only from Companion.createEmpty. Unlike empty(), which parses an empty object, it
     * passes an empty string to the parent and sets every string field to "".
     */
    private Feature() {
        super("");
        featureId = "";
        position = 0;
        featureType = "";
        name = "";
        color = "";
        hidden = false;
        icon = new AppIcon(new JSONObject());
        config = new JsonConfig(new JSONObject());
        subFeatures = new FeatureList(new JSONArray());
        cover = new TagList2(new JSONArray());
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes id, position, type, name, color and hidden. The icon and each sub-feature are
         * added by parsing their toString() output back into JSON objects, with sub-features kept
         * in list order under sub_features. Any exception, for example a toString() that is not
         * valid JSON, is rethrown wrapped in a RuntimeException.
         */
        private final JSONObject buildJson(String id, int position, String type, String name,
                String color, boolean hidden, AppIcon icon, FeatureList subFeatures) {
            try {
                JsonObjectBuilder builder = new JsonObjectBuilder()
                        .putString("id", id)
                        .putInt("position", position)
                        .putString("feature_type", type)
                        .putString("name", name)
                        .putString("color", color)
                        .putBoolean("hidden", hidden)
                        .putObject("icon", new JSONObject(icon.toString()));
                JsonArrayBuilder subFeaturesArray = new JsonArrayBuilder();
                for (Feature feature : subFeatures) {
                    subFeaturesArray.addObject(new JSONObject(feature.toString()));
                }
                return builder.putArray("sub_features", subFeaturesArray.build()).build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Gives a feature whose strings and lists are all empty, without reading any JSON.
         */
        public final Feature createEmpty() {
            return new Feature();
        }
    }
}
