/*
 * Reads a column section from JSON: its list of column posts, a section type that defaults to 0,
 * and a column count that defaults to 4. The whole JSON is also passed as text to BaseModel.
 */
package io.aida.plato.models;

import json.JsonHelper;
import org.json.JSONObject;

public final class ColumnSection extends BaseModel {
   private final PostList8 columns;
   private final int sectionType;
   private final int columnCount;

   public final int getColumnCount() {
      return this.columnCount;
   }

   public final PostList8 getColumns() {
      return this.columns;
   }

   public final int getSectionType() {
      return this.sectionType;
   }

   public ColumnSection(JSONObject json) {

      super(json.toString());
      this.columns = new PostList8(JsonHelper.INSTANCE.getArrayOrEmpty(json, "columns"));
      this.sectionType = JsonHelper.INSTANCE.getIntOr(json, "section_type", 0);
      this.columnCount = JsonHelper.INSTANCE.getIntOr(json, "column_count", 4);
   }
}
