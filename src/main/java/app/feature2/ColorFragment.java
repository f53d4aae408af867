/*
 * Shows a fixed block of placeholder text on a background color taken from the fragment's
 * arguments. onCreate reads the int stored under "color", initViews looks up the text view, and
 * onScreenResumed applies both, so initViews must run before the screen resumes or the not-null
 * checks throw. Loading fetches nothing; it only asks the base class to show its tooltip when
 * needed.
 */
package app.feature2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import app.ui.base.RetryLoadingFragment;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public final class ColorFragment extends RetryLoadingFragment {
   /**
    * Holds the ARGB int read in onCreate; it is 0 until then.
    */
   private int backgroundColor;
   private TextView textView;

   protected void loadData(boolean forceRefresh) {
      this.showTooltipIfNeeded();
   }

   protected void onLoadingChanged(boolean loading) {
   }

   protected void bindViews() {
   }

   public void initViews() {
      View view = this.requireView().findViewById(R.id.text1);
      this.textView = (TextView)view;
   }

   public void onScreenResumed() {
      TextView view = this.textView;
      // Throws if initViews has not stored the view yet.
      Intrinsics.checkNotNull(view);
      view.setBackgroundColor(this.backgroundColor);
      view = this.textView;
      Intrinsics.checkNotNull(view);
      view.setText("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nulla ornare blandit odio. Vivamus tellus sem, viverra ac ex non, faucibus laoreet nunc. Praesent sapien ipsum, elementum quis diam quis, egestas ultricies augue. Vestibulum auctor interdum dolor, vel ultrices augue varius nec. Proin in nulla volutpat, blandit nibh non, imperdiet metus. Etiam sed facilisis sem, vitae tincidunt tortor. Suspendisse suscipit mollis sollicitudin. Sed at lobortis enim, nec fermentum i" + "psum. Donec lacinia sem nec tellus eleifend suscipit. In placerat, augue ut accumsan sagittis, erat orci accumsan felis, vel maximus purus risus sed elit. Etiam sit amet ante sed felis hendrerit dictum. Vivamus convallis mi at mauris vulputate hendrerit. Sed arcu diam, mattis sit amet massa eu, pharetra sollicitudin diam.");
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requireArguments throws if no argument bundle was set, and getInt yields 0 when the
      // "color" key is absent.
      this.backgroundColor = this.requireArguments().getInt("color");
   }

   protected int contentLayoutId() {
      return R.layout.dummy_fragment;
   }
}
