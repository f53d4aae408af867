/*
 * Turns one event JSON object into a Trackable whose fields are set once in the constructor:
 * required identity, title and start and end times, optional description, location and category,
 * plus speaker, cover and RSVP lists. All parsing happens up front, so the getters either hand
 * back stored values or derive calendar days from the two stored times. Only featureSelectionId
 * can change later, through its setter. Nested objects become their own model types (Venue,
 * Event3, UserList, TagList2, User2).
 */
package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;
import app.util.DateUtils;

public final class Event2 extends JsonModel implements Trackable {

   /**
    * Shared accessor for TYPE; Event2.Companion.getType() returns "Event".
    */
   public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
   private static final String TYPE = "Event";
   /** The item type (Companion.getType()) under the name the event screen reads it by. */
   public static final String type = TYPE;
   private final String identity;
   private final String description;
   private final UserList speakers;
   private final TagList2 cover;
   /**
    * This is the only field that is not final; it starts as feature_selection_id or null, and
    * setFeatureSelectionId may replace it.
    */
   private String featureSelectionId;
   private final String title;
   /**
    * Always a new, empty ModelList; the constructor never fills it.
    */
   private final ModelList extras;
   private final ZonedDateTime startTime;
   private final ZonedDateTime endTime;
   private final Venue location;
   private final Event3 category;
   /**
    * -1 when max_rsvps is absent, which keeps it apart from an explicit limit of 0.
    */
   private final int maxRsvps;
   private final int totalRsvps;
   private final UserList rsvps;

   public final UserList getRsvps() {
      return this.rsvps;
   }

   public final int getTotalRsvps() {
      return this.totalRsvps;
   }

   @Override
   public Venue getLocation() {
      return this.location;
   }

   @Override
   public Event3 getBanner() {
      return this.category;
   }

   @Override
   public ModelList getTracks() {
      return this.extras;
   }

   @Override
   public ZonedDateTime getStartTime() {
      return this.endTime;
   }

   @Override
   public ZonedDateTime getDuration() {
      return this.startTime;
   }

   @Override
   public String getTitleWithDescription() {
      if (this.description == null) {
         return this.getTitle();
      }
      // The two parts are joined with no separator: title "Keynote" and description "Opening" give
      // "KeynoteOpening".
      return this.getTitle() + this.description;
   }

   @Override
   public String getTitle() {
      return this.title;
   }

   @Override
   public LocalDate getEndTime() {
      LocalDate localDate = LocalDate.of(this.getDuration().getYear(), this.getDuration().getMonth(), this.getDuration().getDayOfMonth());
      Intrinsics.checkNotNullExpressionValue(localDate, "of(startTime.year, startTime.month, startTime.dayOfMonth)");
      return localDate;
   }

   @Override
   public LocalDate getProgress() {
      LocalDate localDate = LocalDate.of(this.getStartTime().getYear(), this.getStartTime().getMonth(), this.getStartTime().getDayOfMonth());
      Intrinsics.checkNotNullExpressionValue(localDate, "of(startTime.year, startTime.month, startTime.dayOfMonth)");
      return localDate;
   }

   @Override
   public int compareTo(Trackable trackable) {
      Intrinsics.checkNotNullParameter(trackable, "another");
      // Orders events by the getDuration value, which for Event2 is the parsed start_time; an
      // event starting at 09:00 sorts before one starting at 10:00 on the same day.
      return this.getDuration().compareTo(trackable.getDuration());
   }

   public final TagList2 getCover() {
      return this.cover;
   }

   public final String getRawDescription() {
      return this.description;
   }

   public final String getFeatureSelectionId() {
      return this.featureSelectionId;
   }

   public final void setFeatureSelectionId(String s) {
      this.featureSelectionId = s;
   }

   public final String getIdentity() {
      return this.identity;
   }

   // The event screen's names (EventDetailFragment): the category, the days it starts and ends on, the description.
   public final Event3 getEventId3() {
      return this.category;
   }

   public final LocalDate getStartDate() {
      // Resolves to the calendar day of start_time, because getEndTime builds its date from
      // getDuration.
      return this.getEndTime();
   }

   public final LocalDate getEndDate() {
      // The calendar day of end_time, taken in that time's own zone.
      return this.endTime.toLocalDate();
   }

   public final String getDescription() {
      return this.description;
   }

   public final int getMaxRsvps() {
      return this.maxRsvps;
   }

   public final UserList getSpeakers() {
      return this.speakers;
   }

   public Event2(JSONObject json) {
      super(json.toString());

      Object value = Json.INSTANCE.getString(json, "identity");
      Intrinsics.checkNotNull(value);
      this.identity = (String)value;
      this.description = Json.INSTANCE.getString(json, "description");
      // A missing speakers or cover array becomes an empty list, never null.
      JSONArray speakersArray = Json.INSTANCE.getArrayOrEmpty(json, "speakers");
      this.speakers = new UserList(speakersArray);
      JSONArray coverArray = Json.INSTANCE.getArrayOrEmpty(json, "cover");
      this.cover = new TagList2(coverArray);
      this.featureSelectionId = Json.INSTANCE.getString(json, "feature_selection_id");
      // Stays null unless a category object is present.
      Event3 category = null;
      value = Json.INSTANCE.getString(json, "title");
      Intrinsics.checkNotNull(value);
      this.title = (String)value;
      this.extras = new ModelList();
      // Both times are mandatory: the null checks make the constructor fail if parsing start_time
      // or end_time gives null.
      ZonedDateTime time = DateUtils.parseZonedDateTime(Json.INSTANCE.getString(json, "start_time"));
      Intrinsics.checkNotNullExpressionValue(time, "parseFullDateTime(Json.INSTANCE.getString(json, \"start_time\"))");
      this.startTime = time;
      time = DateUtils.parseZonedDateTime(Json.INSTANCE.getString(json, "end_time"));
      Intrinsics.checkNotNullExpressionValue(time, "parseFullDateTime(Json.INSTANCE.getString(json, \"end_time\"))");
      this.endTime = time;
      Venue location;
      // The location object is looked up twice, once to test for it and once to build the Venue;
      // if it is absent, location is null.
      if (Json.INSTANCE.getObjectOrNull(json, "location") == null) {
         location = null;
      } else {
         JSONObject locationJson = Json.INSTANCE.getObjectOrNull(json, "location");
         Intrinsics.checkNotNull(locationJson);
         location = new Venue(locationJson);
      }

      this.location = location;
      if (Json.INSTANCE.getObjectOrNull(json, "category") != null) {
         JSONObject categoryJson = Json.INSTANCE.getObjectOrNull(json, "category");
         Intrinsics.checkNotNull(categoryJson);
         category = new Event3(categoryJson);
      }

      this.category = category;
      // RSVP data sits in a nested event_rsvps object; when that object is absent, an empty
      // JSONObject is used instead, which gives total 0 and no RSVP users.
      JSONObject resultJSON = Json.INSTANCE.getObjectOr(json, "event_rsvps", new JSONObject());
      // Read from the top-level object, unlike total and rsvps, which come from event_rsvps.
      this.maxRsvps = Json.INSTANCE.getIntOr(json, "max_rsvps", -1);
      this.totalRsvps = Json.INSTANCE.getIntOr(resultJSON, "total", 0);
      JSONArray rsvpsArray = Json.INSTANCE.getArrayOrEmpty(resultJSON, "rsvps");
      // The list is assigned to the field first and then filled in place. Each entry's user object
      // becomes a User2, and an entry without a user yields a User2 built from an empty object.
      UserList rsvpsList = this.rsvps = new UserList();
      int i = 0;
      int length = rsvpsArray.length();
      // The guard skips the do-while when the array is empty; a non-object entry at any index
      // makes the null check fail.
      if (i < length) {
         do {
            int index = i++;
            JSONObject rsvp = Json.INSTANCE.getObjectAt(rsvpsArray, index);
            Intrinsics.checkNotNull(rsvp);
            rsvpsList.add(new User2(Json.INSTANCE.getObjectOr(rsvp, "user", new JSONObject())));
         } while(i < length);
      }

   }

   public static final class Companion {
      public final String getType() {
         return Event2.TYPE;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
