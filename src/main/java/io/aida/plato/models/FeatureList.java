/*
 * Holds the app's features in Feature's natural order: both non-empty constructors sort after
 * filling, so every filtered list built through the Collection constructor is sorted again. The
 * filters select by the hidden flag and by feature type, checked against two static type lists.
 * The lookups search the feature tree by id or by type. getHomeFeatures builds on
 * getVisibleFeatures to cap the home list and fold the rest into a "more" group.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import app.collection.CollectionUtil;
import app.collection.Predicate;
import app.json.JsonObjectBuilder;
import json.JsonHelper;
import app.ui.base.StringResolver;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FeatureList extends ArrayList<Feature> {
   private static final List<String> supportedFeatureTypes;
   private static final List<String> configurableFeatureTypes;

   @Override
   public final boolean contains(Object o) {
      return o instanceof Feature?this.containsFeature((Feature)o):false;
   }

   public boolean containsFeature(Feature feature) {
      return super.contains(feature);
   }

   /**
    * Called only to build the icon for the "more" group, and there both URLs are empty.
    */
   private final JSONObject createGroupConfig(String name, String androidUrl, String selectedAndroidUrl) {
      return new JsonObjectBuilder()
            .putString("name", name)
            .putString("default_android_url", androidUrl)
            .putString("selected_android_url", selectedAndroidUrl)
            .build();
   }

   public int count() {
      return super.size();
   }

   // Returns every feature together with all of its nested sub-features.
   public final FeatureList flatten() {
      FeatureList features = new FeatureList();

      for(Feature feature : this) {
         this.addWithChildren(features, feature);
      }

      return features;
   }

   /**
    * Adds each feature before its sub-features, recursing, so the result is a depth-first
    * pre-order walk with no depth limit.
    */
   private final void addWithChildren(FeatureList features, Feature feature) {
      features.add(feature);

      for(Feature sf : feature.getSubFeatures()) {
         this.addWithChildren(features, sf);
      }

   }

   /**
    * Keeps only top-level features whose type is in configurableFeatureTypes, which holds just
    * "Polls"; sub-features are not checked.
    */
   public final FeatureList getConfigurableFeatures() {
      List<Feature> configurable = CollectionUtil.select(this, new Predicate<Feature>() {
         @Override
         public boolean apply(Feature input) {
            return FeatureList.getConfigurableFeatureTypes().contains(input.getFeatureType());
         }
      });
      return new FeatureList(configurable);
   }

   public final FeatureList getHiddenFeatures() {
      List<Feature> hidden = CollectionUtil.select(this, new Predicate<Feature>() {
         @Override
         public boolean apply(Feature input) {
            return input.isHidden();
         }
      });
      return new FeatureList(hidden);
   }

   // With more than five visible features, everything after the fourth is grouped under a "more" entry.
   public final FeatureList getHomeFeatures(StringResolver localiser) {
      // Example: 6 visible features give the first 4 plus a "more" entry holding the other 2,
      // while 5 visible features are returned as they are. The FeatureList constructor copies the
      // subList views. The "more" entry is appended after that sort, so it stays last.
      FeatureList visibleFeatures = this.getVisibleFeatures();
      FeatureList mainFeatures = visibleFeatures;
      if(visibleFeatures.size() > 5) {
         List<Feature> firstFeatures = visibleFeatures.subList(0, 4);
         mainFeatures = new FeatureList(firstFeatures);
         List<Feature> moreFeatures = visibleFeatures.subList(4, visibleFeatures.size());
         mainFeatures.add(new Feature("more", 4, "FeatureGroup", localiser.getString("feature_groups.labels.more"), new FeatureList(moreFeatures), "", new AppIcon(this.createGroupConfig("FeatureGroup", "", "")), false, new JsonConfig(new JSONObject())));
      }

      return mainFeatures;
   }

   /**
    * Searches the flattened tree, so a match at any depth is found. The first match in pre-order
    * wins, and null means no feature has that id.
    */
   public final Feature findById(String featureId) {
      for(Feature feature : this.flatten()) {
         if(Objects.equals(feature.getId(), featureId)) {
            return feature;
         }
      }

      return null;
   }

   /**
    * Unlike findById, this matches on feature type and looks only at top-level features and their
    * direct sub-features. It checks each parent before its children and returns null when nothing
    * matches.
    */
   public final Feature findByName(String featureName) {
      for(Feature feature : this) {
         if(Objects.equals(feature.getFeatureType(), featureName)) {
            return feature;
         }

         for(Feature subFeature : feature.getSubFeatures()) {
            if(Objects.equals(subFeature.getFeatureType(), featureName)) {
               return subFeature;
            }
         }
      }

      return null;
   }

   public int indexOfFeature(Feature feature) {
      return super.indexOf(feature);
   }

   @Override
   public final int indexOf(Object o) {
      return o instanceof Feature?this.indexOfFeature((Feature)o):-1;
   }

   public int lastIndexOfFeature(Feature feature) {
      return super.lastIndexOf(feature);
   }

   @Override
   public final int lastIndexOf(Object o) {
      return o instanceof Feature?this.lastIndexOfFeature((Feature)o):-1;
   }

   /**
    * A feature is visible only when it is not hidden and its type is in supportedFeatureTypes.
    * Features of any other type are dropped even when they are not hidden.
    */
   public final FeatureList getVisibleFeatures() {
      List<Feature> visible = CollectionUtil.select(this, new Predicate<Feature>() {
         @Override
         public boolean apply(Feature input) {
            return !input.isHidden() && CollectionsKt.contains(FeatureList.getSupportedFeatureTypes(), input.getFeatureType());
         }
      });
      return new FeatureList(visible);
   }

   @Override
   public final boolean remove(Object o) {
      return o instanceof Feature?this.removeFeature((Feature)o):false;
   }

   public boolean removeFeature(Feature feature) {
      return super.remove(feature);
   }

   @Override
   public final int size() {
      return this.count();
   }

   static {
      new Companion();
      // Both type lists are fixed when the class loads. configurableFeatureTypes comes from
      // Arrays.asList, so its size cannot change.
      supportedFeatureTypes = CollectionsKt.listOf(new String[]{"Timeline", "Agenda", "EventCalendar", "Connect", "Speakers", "Organisations", "Blogs", "Faqs", "Gallery", "Sponsors", "Exhibitors", "Polls", "Social", "WebViews", "Info", "FeatureGroup", "Profile", "Spinwheel", "GreatHunt", "Assessments", "Surveys", "Leaderboard", "Presentations", "LearningModule", "Workforce", "Challenges", "Puzzle", "Forum", "Showcase", "ContainerMyEvents", "ContainerProfile", "Attendance", "Assistant", "MyNotifications", "CountdownTimer", "MyContacts", "MyCalendar", "MeltaVik", "Chats", "Feedback", "Dranenex", "Engagement", "PostContest"});
      configurableFeatureTypes = Arrays.asList(new String[]{"Polls"});
   }

   public static final List<String> getConfigurableFeatureTypes() {
      return configurableFeatureTypes;
   }

   public static final List<String> getSupportedFeatureTypes() {
      return supportedFeatureTypes;
   }

   /**
    * Starts empty and does no sorting, so features added later keep their insertion order.
    */
   public FeatureList() {
   }

   /**
    * Copies the collection into this list and then sorts it, which is why sublists and filter
    * results can be passed straight in.
    */
   public FeatureList(Collection<Feature> collection) {
      super(collection);
      Collections.sort(this);
   }

   /**
    * Reads each array element as a Feature, in order, and then sorts the list. An empty array
    * skips the loop, and a null from getObjectAt makes requireNonNull throw NullPointerException.
    */
   public FeatureList(JSONArray features) {
      super();
      int length = features.length();
      if (length > 0) {
         int i = 0;

         int index;
         do {
            index = i++;
            JSONObject object = JsonHelper.INSTANCE.getObjectAt(features, index);
            Objects.requireNonNull(object);
            this.add(new Feature(object));
         } while(i < length);

      }

      Collections.sort(this);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
