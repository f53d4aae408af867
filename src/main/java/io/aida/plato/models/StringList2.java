/*
 * An ArrayList of String with named wrappers around contains, size, indexOf, lastIndexOf and
 * remove. removeString removes only the first equal element.
 */
package io.aida.plato.models;

import java.util.ArrayList;

public final class StringList2 extends ArrayList<String> {
   public boolean containsString(String string) {
        return super.contains(string);
    }

   public int count() {
        return super.size();
    }

   public int indexOfString(String string) {
        return super.indexOf(string);
    }

   public int lastIndexOfString(String string) {
        return super.lastIndexOf(string);
    }

   public boolean removeString(String string) {
        return super.remove(string);
    }
}
