/*
 * Holds sponsor groups and lets callers treat the published sponsors of all groups as one flat
 * list. A flat position is mapped to a group and an item by subtracting each group's published
 * count in list order, so findCategoryIndex, getItemAt and totalItemCount all agree on that order.
 * filter builds a new list of copied groups whose published sponsors are narrowed by text. The
 * collection and JSON constructors sort the groups after filling them; the empty constructor and
 * filter results do not sort.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.feed.ComparableArrayList;
import json.JsonHelper;
import kotlin.text.StringsKt;

public final class CategoryList2 extends ComparableArrayList<SponsorGroup> {
  /**
   * Walks the groups in order, with offset as the count of items in earlier groups. With group
   * sizes 3 and 2, index 4 gives 4 - 3 = 1 < 2, so group 1. An index at or past the total returns
   * -1.
   */
  public final int findCategoryIndex(int index) {
    java.util.Iterator localIterator1 = iterator();

    int result = -1;

    int offset = 0;

    int i = 0;

    while (localIterator1.hasNext()) {
      io.aida.plato.models.SponsorGroup it = (SponsorGroup)localIterator1.next();

      if (index - offset < it.getPublishedSponsors().size()) {
        result = i;

        break;
      } else {

        offset = offset + it.getPublishedSponsors().size();
      }

      i++;
    }

    return result;
  }

  /**
   * Uses the same offset walk as findCategoryIndex but returns the item itself. With sizes 3 and
   * 2, index 3 returns item 0 of group 1. Past the total it returns null.
   */
  public final io.aida.plato.models.Person getItemAt(int index) {
    int offset = 0;

    java.util.Iterator localIterator = iterator();

    while (localIterator.hasNext()) {
      io.aida.plato.models.SponsorGroup it = (SponsorGroup)localIterator.next();

      if (index - offset < it.getPublishedSponsors().size()) {
        io.aida.plato.models.SortedItemList2 items = it.getPublishedSponsors();
        int i$iv = index - offset;
        return items.get(i$iv);
      }

      offset = offset + it.getPublishedSponsors().size();
    }

    return null;
  }

  public final io.aida.plato.models.CategoryList2 filter(java.lang.String searchText) {
    Intrinsics.checkNotNullParameter(searchText, "searchText");

    // A blank text returns this same list, not a copy, so changes to the result change this list.
    if (StringsKt.isBlank(searchText)) {
      return this;
    }

    io.aida.plato.models.CategoryList2 result = new io.aida.plato.models.CategoryList2();

    java.util.Iterator localIterator = iterator();

    while (localIterator.hasNext()) {
      io.aida.plato.models.SponsorGroup it = (SponsorGroup)localIterator.next();

      // Each group is rebuilt from its string form so that replacing its sponsors leaves the
      // original group untouched. Groups with no matches are still added, with an empty sponsor
      // list.
      io.aida.plato.models.SponsorGroup category = new io.aida.plato.models.SponsorGroup(JsonHelper.INSTANCE.parseObject(it.toString()));

      category.setPublishedSponsors(new io.aida.plato.models.SortedItemList2(it.getPublishedSponsors().filterByText(searchText)));

      result.add(category);
    }

    return result;
  }

  public CategoryList2() {
    super();
  }

  public CategoryList2(java.util.Collection<SponsorGroup> collection) {
    super(collection);
    Intrinsics.checkNotNullParameter(collection, "collection");

    // Copies the collection, then sorts by the groups' natural order, so the result does not
    // depend on the input order.
    java.util.Collections.sort((java.util.List)this);
  }

  public CategoryList2(org.json.JSONArray categories) {
    super();
    Intrinsics.checkNotNullParameter(categories, "categories");

    int size = categories.length();

    if (0 < size) {
      int i = 0;

      do {
        int index = i;

        i++;

        org.json.JSONObject object = JsonHelper.INSTANCE.getObjectAt(categories, index);

        // A null element in the array throws here, and the list is not built.
        Intrinsics.checkNotNull(object);

        add(new io.aida.plato.models.SponsorGroup(object));
      } while (i < size);
    }

    // Sorts once, after all groups are added, the same way as the collection constructor.
    java.util.Collections.sort((java.util.List)this);
  }

  @Override()
  public app.feed.ComparableArrayList<io.aida.plato.models.SponsorGroup> copyEmpty() {
    return new io.aida.plato.models.CategoryList2();
  }

  /**
   * Sums the published counts across all groups; this is the exclusive upper bound for the indexes
   * that getItemAt and findCategoryIndex resolve.
   */
  public final int totalItemCount() {
    int count = 0;

    java.util.Iterator localIterator = iterator();

    while (localIterator.hasNext()) {
      io.aida.plato.models.SponsorGroup category = (SponsorGroup)localIterator.next();

      int i4 = count;

      count = i4 + category.getPublishedSponsors().size();
    }

    return count;
  }
}
