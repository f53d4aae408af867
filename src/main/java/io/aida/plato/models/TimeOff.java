/*
 * Models a time-off entry from JSON as a Trackable: an id, a calendar date, start and end
 * date-times, a status code, optional accepted and requested appointments, a title and an optional
 * venue. The constructor parses all of it once, also copying the two date-times into startTime and
 * endTime, and the Trackable getters then expose these values. compareTo orders entries through
 * getDuration, and getDisplayRange formats the start and end for display.
 */
package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;
import app.util.DateUtils;

public final class TimeOff extends JsonModel implements Trackable {
  private final int status;
  
  private final LocalDate date;
  
  private final ZonedDateTime end;
  
  private final ZonedDateTime start;
  
  private final Appointment acceptedRequest;
  
  private final Appointment requestedRequest;
  
  private final ZonedDateTime endTime;
  
  private final ZonedDateTime startTime;
  
  private Titled titled;
  
  private final Venue location;
  
  private final ModelList details;
  
  private final String id;
  
  private final String title;
  
  /**
   * The "id" key is required and fails the null check when missing. The "date" string is parsed
   * into a LocalDate, and that result must be non-null. Status defaults to 0 and title to "".
   */
  public TimeOff(JSONObject jsonObject) {
    super(jsonObject.toString());
    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
    Json jsonHelper = Json.INSTANCE;
    String str = jsonHelper.getString(jsonObject, "id");
    Intrinsics.checkNotNull(str);
    this.id = str;
    LocalDate localDate = DateUtils.parseIsoDate(jsonHelper.getString(jsonObject, "date"));
    Intrinsics.checkNotNullExpressionValue(localDate, "parseYearMonthDate(Json.getString(jsonObject, \"date\"))");
    this.date = localDate;
    this.start = jsonHelper.getLocalDateTime(jsonObject, "start");
    this.end = jsonHelper.getLocalDateTime(jsonObject, "end");
    this.status = jsonHelper.getIntOr(jsonObject, "status", 0);
    // Each optional object becomes an Appointment only when present; otherwise the field stays
    // null.
    JSONObject acceptedJson = jsonHelper.getObjectOrNull(jsonObject, "accepted");
    if (acceptedJson != null) {
      this.acceptedRequest = new Appointment(acceptedJson);
    } else {
      this.acceptedRequest = null;
    } 
    JSONObject requestedJson = jsonHelper.getObjectOrNull(jsonObject, "requested");
    if (requestedJson != null) {
      this.requestedRequest = new Appointment(requestedJson);
    } else {
      this.requestedRequest = null;
    } 
    this.title = jsonHelper.getStringOr(jsonObject, "title", "");
    // A new empty list is made for each instance, and getTracks returns this same list on every
    // call.
    this.details = new ModelList();
    this.startTime = this.start;
    this.endTime = this.end;
    Venue venue = null;
    // The "location" object is looked up twice, once to test that it exists and once to build the
    // Venue. Without it, location is null.
    if (jsonHelper.getObjectOrNull(jsonObject, "location") != null) {
      JSONObject locationJson = jsonHelper.getObjectOrNull(jsonObject, "location");
      Intrinsics.checkNotNull(locationJson);
      venue = new Venue(locationJson);
    } 
    this.location = venue;
  }
  
  @Override
  public int compareTo(Trackable another) {
    Intrinsics.checkNotNullParameter(another, "another");
    // Sorts ascending by each Trackable's getDuration value, which for this class is the parsed
    // start.
    return getDuration().compareTo(another.getDuration());
  }
  
  public final Appointment getAcceptedRequest() {
    return this.acceptedRequest;
  }
  
  public final LocalDate getDate() {
    return this.date;
  }
  
  @Override
  public ZonedDateTime getStartTime() {
    return this.endTime;
  }
  
  public final ZonedDateTime getEnd() {
    return this.end;
  }
  
  @Override
  public ZonedDateTime getDuration() {
    return this.startTime;
  }
  
  /**
   * Joins the start's short date, a space, the start's AM/PM time, " - ", and the end's AM/PM
   * time. The exact text depends on the DateUtils formats.
   */
  public final String getDisplayRange() {
    String str = DateUtils.formatShortDateYear(this.start);
    String startText = DateUtils.formatAmPmDateTime(this.start);
    String endText = DateUtils.formatAmPmDateTime(this.end);
    return str + ' ' + startText + " - " + endText;
  }
  
  @Override
  public String getTitleWithDescription() {
    return getTitle();
  }
  
  public final String getId() {
    return this.id;
  }
  
  @Override
  public Venue getLocation() {
    return this.location;
  }
  
  @Override
  public ModelList getTracks() {
    return this.details;
  }
  
  @Override
  public LocalDate getProgress() {
    LocalDate localDate = LocalDate.of(this.end.getYear(), this.end.getMonth(), this.end.getDayOfMonth());
    Intrinsics.checkNotNullExpressionValue(localDate, "of(end.year, end.month, end.dayOfMonth)");
    return localDate;
  }
  
  public final Appointment getRequestedRequest() {
    return this.requestedRequest;
  }
  
  public final ZonedDateTime getStart() {
    return this.start;
  }
  
  @Override
  public LocalDate getEndTime() {
    LocalDate localDate = LocalDate.of(this.start.getYear(), this.start.getMonth(), this.start.getDayOfMonth());
    Intrinsics.checkNotNullExpressionValue(localDate, "of(start.year, start.month, start.dayOfMonth)");
    return localDate;
  }
  
  @Override
  public String getTitle() {
    return this.title;
  }
  
  @Override
  public Titled getBanner() {
    return this.titled;
  }
  
  /**
   * Status 0, which is also the default when "status" is missing, counts as no status; any other
   * value, negatives included, counts.
   */
  public final boolean hasStatus() {
    return (this.status != 0);
  }
}
