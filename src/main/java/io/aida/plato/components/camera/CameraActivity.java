/*
 * A full-screen host activity that copies the max_video_length extra from its launching intent
 * into the arguments of a new CameraFragment placed in the layout's container.
 */
package io.aida.plato.components.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import io.aida.plato.app.R;

public class CameraActivity extends Activity {

   private CameraFragment cameraFragment;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      Bundle args = new Bundle();
      // getInt yields 0 when the key is absent, but the intent's extras bundle itself must not be
      // null.
      args.putInt("max_video_length", extras.getInt("max_video_length"));
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.camera);
      // Runs only on first creation; after recreation the framework restores the fragment, and
      // cameraFragment then stays null.
      if (savedInstanceState == null) {
         this.cameraFragment = CameraFragment.newInstance(args);
         getFragmentManager().beginTransaction().replace(com.karumi.dexter.R.id.container, this.cameraFragment).commit();
      }
   }
}
