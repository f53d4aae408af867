/*
 * Builds one activity summary from a server JSON object: its text, a kind code, liker and
 * mentioner counts, a time, three short user lists and an optional link. The constructor reads
 * every field once, so all state is final and the getters only return it. Summaries sort newest
 * first through compareTo. The isKind methods test the kind code against 1, 2 and 3, and
 * getKindKey and getLink derive values from the kind and the link URL.
 */
package io.aida.plato.models;

import java.util.Date;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import app.util.StringUtils;

public final class ActivitySummary extends JsonModel implements Comparable<ActivitySummary> {
  private final int kind;
  
  private final int likersCount;
  
  private final String linkUrl;
  
  private final int mentionersCount;
  
  private final String text;
  
  private final Date time;
  
  private final UserList topLikers;
  
  private final UserList topMentioners;
  
  private final UserList topPosters;
  
  static {
    new Companion();
  }
  
  /**
   * The raw JSON text goes to the superclass first. Missing counts and kind default to 0, missing
   * user arrays become empty lists, and a missing link becomes an empty string. Text and time are
   * stored as the helper returns them, with no null check.
   */
  public ActivitySummary(JSONObject jsonObject) {
    super(jsonObject.toString());
    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
    Json jsonHelper = Json.INSTANCE;
    this.text = jsonHelper.getString(jsonObject, "text");
    this.likersCount = jsonHelper.getIntOr(jsonObject, "likers_count", 0);
    this.mentionersCount = jsonHelper.getIntOr(jsonObject, "mentioners_count", 0);
    this.kind = jsonHelper.getIntOr(jsonObject, "kind", 0);
    this.time = jsonHelper.getEpochDate(jsonObject, "time");
    JSONArray likersJson = jsonHelper.getArrayOrEmpty(jsonObject, "top_likers");
    UserList likers = new UserList(likersJson);
    this.topLikers = likers;
    JSONArray usersJson = jsonHelper.getArrayOrEmpty(jsonObject, "top_mentioners");
    UserList mentioners = new UserList(usersJson);
    this.topMentioners = mentioners;
    usersJson = jsonHelper.getArrayOrEmpty(jsonObject, "top_posters");
    UserList posters = new UserList(usersJson);
    this.topPosters = posters;
    this.linkUrl = jsonHelper.getStringOr(jsonObject, "link_url", "");
  }
  
  @Override
  public int compareTo(ActivitySummary another) {
    Intrinsics.checkNotNullParameter(another, "another");
    // A later time sorts first. Equal times give 0.
    return another.getTime().compareTo(getTime());
  }
  
  public final Date getTime() {
    return this.time;
  }
  
  public final UserList getTopLikers() {
    return this.topLikers;
  }
  
  /**
   * Kind 0 is what a missing "kind" key gives, so all three isKind tests return false for it.
   */
  public final boolean isKindOne() {
    boolean bool;
    if (this.kind == 1) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public final boolean isKindThree() {
    boolean bool;
    if (this.kind == 3) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public final boolean isKindTwo() {
    boolean bool;
    if (this.kind == 2) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  public final UserList getTopMentioners() {
    return this.topMentioners;
  }
  
  /** The commenters of a comment summary (kind two): the server's top_mentioners. */
  public final UserList getTopCommenters() {
    return this.topMentioners;
  }

  public final UserList getTopPosters() {
    return this.topPosters;
  }
  
  public final int getLikersCount() {
    return this.likersCount;
  }
  
  /**
   * Joins the kind number and the link URL as text, e.g. kind 2 and link "abc" give "2abc"; with
   * no link it is just "2".
   */
  public final String getKindKey() {
    return this.kind + this.linkUrl;
  }
  
  /**
   * Returns null when the link URL is empty, which is also what a missing "link_url" gives.
   * Otherwise it wraps the URL in a new DeepLink on each call.
   */
  public final DeepLink getLink() {
    DeepLink deepLink;
    if (StringUtils.isNotEmpty(this.linkUrl)) {
      deepLink = new DeepLink(this.linkUrl);
    } else {
      deepLink = null;
    } 
    return deepLink;
  }
  
  public final String getText() {
    return this.text;
  }
  
  public final int getMentionersCount() {
    return this.mentionersCount;
  }
  
  public static final class Companion {
    private Companion() {}
  }
}
