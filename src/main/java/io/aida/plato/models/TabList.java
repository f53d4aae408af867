/*
 * Builds a page's tabs from a JSON array by making a PageSection of the given type from each
 * element, then sorting them by PageSection's natural order. The other methods delegate to
 * ArrayList. Sorting happens only in the constructor, so tabs added later keep insertion order.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TabList extends ArrayList<PageSection> {
   public TabList(JSONArray tabs, String type) {

       super();
       int length = tabs.length();
       if (length > 0) {
           int i = 0;
           while (true) {
               JSONObject tab = Objects.requireNonNull(JsonHelper.INSTANCE.getObjectAt(tabs,i));
               this.add(new PageSection(tab, type));
               ++i;
               if (i >= length) {
                   break;
               }
           }
       }
        // Collections.sort is stable, so tabs that compare equal keep their order from the array.
        Collections.sort(this);
    }

   public boolean containsTab(PageSection tab) {
        return super.contains(tab);
    }

   public int count() {
        return super.size();
    }

   public int indexOfTab(PageSection tab) {
        return super.indexOf(tab);
    }

   public int lastIndexOfTab(PageSection tab) {
        return super.lastIndexOf(tab);
    }

   public boolean removeTab(PageSection tab) {
        return super.remove(tab);
    }
}
