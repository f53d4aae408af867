/*
 * Pager adapter that shows a caller-built list of fragments with one title per page. addFragment
 * appends to two parallel lists, so index i of fragments and of titles describes the same page,
 * and getCount, getItem and getPageTitle read those lists. removeAllFragments removes each
 * fragment from the stored manager in its own committed transaction, then empties both lists.
 * saveState returns null, so no page state is written out.
 */
package app.feature2;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import kotlin.jvm.internal.Intrinsics;
import app.ui.base.BaseStarterFragment;

import io.aida.plato.models.FeatureList;

import java.util.ArrayList;

public final class FragmentTabAdapter extends FragmentStatePagerAdapter {
   private final ArrayList<BaseStarterFragment> fragments;
   private FragmentManager fragmentManager;
   private final ArrayList<String> titles;

   public FragmentTabAdapter(FragmentManager manager, FeatureList features) {
      super(manager);
      Intrinsics.checkNotNullParameter(manager, "manager");
      Intrinsics.checkNotNullParameter(features, "features");
      this.fragments = new ArrayList<>();
      this.titles = new ArrayList<>();
      this.fragmentManager = manager;
   }

   public FragmentTabAdapter(FragmentManager manager) {
      super(manager);
      Intrinsics.checkNotNullParameter(manager, "manager");
      this.fragments = new ArrayList<>();
      this.titles = new ArrayList<>();
      this.fragmentManager = manager;
      new FeatureList();
   }

   public final void addFragment(BaseStarterFragment fragment, String title) {
      Intrinsics.checkNotNullParameter(fragment, "fragment");
      Intrinsics.checkNotNullParameter(title, "title");
      this.fragments.add(fragment);
      this.titles.add(title);
   }

   public int getCount() {
      return this.fragments.size();
   }

   public final ArrayList<BaseStarterFragment> getFragments() {
      return this.fragments;
   }

   public BaseStarterFragment getItem(int position) {
      Object fragment = this.fragments.get(position);
      // The list's get throws for a position outside 0 to count minus 1, and this check throws if
      // a null is stored there.
      Intrinsics.checkNotNullExpressionValue(fragment, "fragments[position]");
      return (BaseStarterFragment)fragment;
   }

   public CharSequence getPageTitle(int position) {
      return this.titles.get(position);
   }

   public final boolean hasFragments() {
      return this.fragments.size() > 0;
   }

   public final void removeAllFragments() {
      // With an empty list lastIndex is -1, so the loop is skipped and only the clears run. With
      // three fragments, indexes 0, 1 and 2 are removed and the loop breaks when next becomes 3.
      int lastIndex = this.fragments.size() - 1;
      int index = 0;
      if (lastIndex >= 0) {
         while(true) {
            int next = index + 1;
            FragmentManager manager = this.fragmentManager;
            Intrinsics.checkNotNull(manager);
            manager.beginTransaction().remove(this.fragments.get(index)).commit();
            if (next > lastIndex) {
               break;
            }

            index = next;
         }
      }

      this.fragments.clear();
      this.titles.clear();
   }

   // Page state is not kept.
   public Parcelable saveState() {
      return null;
   }
}
