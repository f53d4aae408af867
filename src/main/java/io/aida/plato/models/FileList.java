/*
 * A list of ImageItem values that is sorted by their natural order whenever it is built from a
 * collection or a JSON array. filterExisting narrows it to the items whose image file exists in
 * the splash directory for an organisation level. The Object-typed overrides forward to the
 * ImageItem-typed overloads, so elements of any other type count as absent.
 */
package io.aida.plato.models;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.config.OrganisationLevel;
import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import app.util.StorageFiles;

public final class FileList extends ArrayList<ImageItem> {
   public int indexOf(ImageItem o) {
      return super.indexOf(o);
   }

   public int lastIndexOf(ImageItem o) {
      return super.lastIndexOf(o);
   }

   public boolean remove(ImageItem o) {
      return super.remove(o);
   }

   public boolean contains(ImageItem item) {
      return super.contains(item);
   }

   public int count() {
      return super.size();
   }

   @Override
   public final boolean contains(Object element) {
      return element instanceof ImageItem ? this.contains((ImageItem)element) : false;
   }

   @Override
   public final int indexOf(Object element) {
      return element instanceof ImageItem ? this.indexOf((ImageItem)element) : -1;
   }

   @Override
   public final int lastIndexOf(Object element) {
      return element instanceof ImageItem ? this.lastIndexOf((ImageItem)element) : -1;
   }

   @Override
   public final boolean remove(Object element) {
      return element instanceof ImageItem ? this.remove((ImageItem)element) : false;
   }

   @Override
   public final int size() {
      // Goes through count(), which calls ArrayList.size, so the call does not recurse.
      return this.count();
   }

   public final FileList filterExisting(Context context, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");
      File splashDir;
      try {
         // If the splash directory can't be resolved, the result is an empty list rather than an
         // exception.
         splashDir = StorageFiles.getSplashDir(context, level);
      } catch (IOException e) {
         return new FileList();
      }

      ArrayList<ImageItem> existing = new ArrayList<>();
      for (ImageItem item : this) {
         String fileName = item.getImageFileName();
         // Every item needs a file name; a null name makes this check fail.
         Intrinsics.checkNotNull(fileName);
         if (new File(splashDir, fileName).exists()) {
            existing.add(item);
         }
      }

      // The collection constructor sorts again, so the result keeps the sorted order.
      return new FileList(existing);
   }

   public FileList(Collection<ImageItem> collection) {
      super(collection);
      // Collections.sort needs the ImageItem elements to be mutually Comparable and throws
      // ClassCastException otherwise; the no-argument constructor does not sort.
      Collections.sort((List)this);
   }

   public FileList() {
   }

   public FileList(JSONArray post) {
      super();
      Intrinsics.checkNotNullParameter(post, "post");
      int i = 0;
      int length = post.length();
      if (i < length) {
         do {
            int index = i++;
            JSONObject item = Json.INSTANCE.getObjectAt(post, index);
            Intrinsics.checkNotNull(item);
            this.add(new ImageItem(item));
         } while(i < length);
      }

      Collections.sort((List)this);
   }
}
