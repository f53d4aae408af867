/*
 * Builds a list of QuestionAnswer entries, one per object in a JSON array, in array order. The
 * typed and Object-typed list methods work as in the other model lists: arguments that are not
 * QuestionAnswer give false or -1.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SponsorList extends ArrayList<QuestionAnswer> {
   public int indexOf(QuestionAnswer o) {
      return super.indexOf(o);
   }

   public int lastIndexOf(QuestionAnswer o) {
      return super.lastIndexOf(o);
   }

   public boolean remove(QuestionAnswer o) {
      return super.remove(o);
   }

   public boolean contains(QuestionAnswer sponsor) {
      return super.contains(sponsor);
   }

   public int count() {
      return super.size();
   }

   @Override
   public final boolean contains(Object element) {
      return element instanceof QuestionAnswer ? this.contains((QuestionAnswer)element) : false;
   }

   @Override
   public final int indexOf(Object element) {
      return element instanceof QuestionAnswer ? this.indexOf((QuestionAnswer)element) : -1;
   }

   @Override
   public final int lastIndexOf(Object element) {
      return element instanceof QuestionAnswer ? this.lastIndexOf((QuestionAnswer)element) : -1;
   }

   @Override
   public final boolean remove(Object element) {
      return element instanceof QuestionAnswer ? this.remove((QuestionAnswer)element) : false;
   }

   @Override
   public final int size() {
      return this.count();
   }

   public SponsorList(JSONArray list) {
      super();
      Intrinsics.checkNotNullParameter(list, "list");
      int i = 0;
      int length = list.length();
      // The first element is handled before the do-while and the rest inside it, so together they
      // visit indexes 0 to length-1 exactly once each. An array of 3 gives 3 entries, and an empty
      // array gives none.
      if (i < length) {
         int index = i++;
         JSONObject item = Json.INSTANCE.getObjectAt(list, index);
         // A slot that is not an object makes the null check fail and stops construction.
         Intrinsics.checkNotNull(item);
         this.add(new QuestionAnswer(item));
         if (i < length) {
            do {
               index = i++;
               item = Json.INSTANCE.getObjectAt(list, index);
               Intrinsics.checkNotNull(item);
               this.add(new QuestionAnswer(item));
            } while(i < length);
         }

      }
   }
}
