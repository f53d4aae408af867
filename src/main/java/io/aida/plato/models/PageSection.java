/*
 * One titled section of page content parsed from JSON. It records which parent it belongs to and
 * holds its own nested sections. The parent name given to the constructor also selects which JSON
 * array the nested sections are read from.
 */
package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PageSection extends OrderedJsonEntity<PageSection> {
  private final String content;
  
  private final String parentId;
  
  private final int position;
  
  private final SectionList sections;
  
  private final String title;
  
  /**
   * The title is required; content defaults to "" and position to 0. The nested array key is the
   * parent name plus "_sections", e.g. belongsTo "page" reads "page_sections". If that key is
   * absent, the section list is empty.
   */
  public PageSection(JSONObject json, String belongsTo) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    Intrinsics.checkNotNullParameter(belongsTo, "belongsTo");
    String str = json.toString();
    Intrinsics.checkNotNullExpressionValue(str, "json.toString()");
    this.parentId = belongsTo;
    Json jsonHelper = Json.INSTANCE;
    str = jsonHelper.getString(json, "title");
    Intrinsics.checkNotNull(str);
    this.title = str;
    this.content = jsonHelper.getStringOr(json, "content", "");
    this.position = jsonHelper.getIntOr(json, "position", 0);
    JSONArray sectionsJson = jsonHelper.getArrayOrEmpty(json, Intrinsics.stringPlus(belongsTo, "_sections"));
    SectionList sectionList = new SectionList(sectionsJson);
    this.sections = sectionList;
  }
  
  public final String getContent() {
    return this.content;
  }
  
  public final String getParentId() {
    return this.parentId;
  }
  
  @Override
  public int getRank() {
    return this.position;
  }
  
  public final SectionList getSections() {
    return this.sections;
  }
  
  public final String getTitle() {
    return this.title;
  }
  
  /**
   * True only when the nested list read at construction has at least one entry.
   */
  public final boolean hasSections() {
    return (this.sections.size() > 0);
  }
}
