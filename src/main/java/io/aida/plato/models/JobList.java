/*
 * A list of JobField2 entries read from a JSON array in array order. Its two filters keep only the
 * entries that have at least one field for a given JobStage, using getFieldsForState or
 * getFieldsForStateAlt. Each filter builds a new list and leaves this one unchanged. The
 * Object-typed overrides forward to the JobField2 overloads, so arguments of other types are
 * treated as absent (false or -1).
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JobList extends ArrayList<JobField2> {
   public int indexOf(JobField2 o) {
      return super.indexOf(o);
   }

   public int lastIndexOf(JobField2 o) {
      return super.lastIndexOf(o);
   }

   public boolean remove(JobField2 o) {
      return super.remove(o);
   }

   public boolean contains(JobField2 job) {
      return super.contains(job);
   }

   public int count() {
      return super.size();
   }

   @Override
   public final boolean contains(Object element) {
      return element instanceof JobField2 ? this.contains((JobField2)element) : false;
   }

   @Override
   public final int indexOf(Object element) {
      return element instanceof JobField2 ? this.indexOf((JobField2)element) : -1;
   }

   @Override
   public final int lastIndexOf(Object element) {
      return element instanceof JobField2 ? this.lastIndexOf((JobField2)element) : -1;
   }

   @Override
   public final boolean remove(Object element) {
      return element instanceof JobField2 ? this.remove((JobField2)element) : false;
   }

   @Override
   public final int size() {
      return this.count();
   }

   public final JobList filterByStateFields(JobStage jobState) {
      Intrinsics.checkNotNullParameter(jobState, "jobState");
      JobList filtered = new JobList();
      Iterator<JobField2> iterator = this.iterator();

      while(iterator.hasNext()) {
         JobField2 field = iterator.next();
         // An entry with an empty result for this stage is dropped; kept entries stay in the same
         // order as in this list.
         if (field.getFieldsForState(jobState).size() > 0) {
            filtered.add(field);
         }
      }

      return filtered;
   }

   public final JobList filterByAltStateFields(JobStage jobState) {
      Intrinsics.checkNotNullParameter(jobState, "jobState");
      JobList filtered = new JobList();
      Iterator<JobField2> iterator = this.iterator();

      while(iterator.hasNext()) {
         JobField2 field = iterator.next();
         // Uses the same keep-if-non-empty rule with the alternate lookup.
         if (field.getFieldsForStateAlt(jobState).size() > 0) {
            filtered.add(field);
         }
      }

      return filtered;
   }

   public JobList() {
   }

   public JobList(JSONArray post) {
      super();
      Intrinsics.checkNotNullParameter(post, "post");
      int i = 0;
      int length = post.length();
      if (i < length) {
         do {
            int index = i++;
            JSONObject item = Json.INSTANCE.getObjectAt(post, index);
            // Every array slot must hold an object; otherwise the null check fails partway through
            // the build.
            Intrinsics.checkNotNull(item);
            this.add(new JobField2(item));
         } while(i < length);
      }

   }
}
