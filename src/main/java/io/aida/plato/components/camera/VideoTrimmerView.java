/*
 * A concrete trimmer view for the library's BaseVideoTrimmerView. initRootView inflates the
 * video_trimmer layout into this view and wires the play button, and each view getter looks up its
 * child in that layout by id. The time, range and progress callbacks are empty, so this class adds
 * no reaction of its own beyond starting playback.
 */
package io.aida.plato.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lb.video_trimmer_library.view.RangeSeekBarView;
import com.lb.video_trimmer_library.view.TimeLineView;

import io.aida.plato.app.R;

import com.lb.video_trimmer_library.BaseVideoTrimmerView;
import zl.ViewIds;

public final class VideoTrimmerView extends BaseVideoTrimmerView {
   public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   public VideoTrimmerView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * A static helper called by the play-button lambda; it ignores the clicked view and starts
    * playback through the base class's play.
    */
   private static final void onPlayButtonClick(VideoTrimmerView trimmerView, View view) {
      trimmerView.play();
   }

   @Override
   public void onCurrentTimeChanged(long currentTime) {
   }

   @Override
   public void onRangeChanged(int leftProgress, int rightProgress) {
   }

   @Override
   public void onProgressChanged(int progress) {
   }

   @Override
   public View getPlayView() {
      // Each getter calls findViewById on every call, so it returns null until initRootView has
      // inflated the layout. The casts require the layout's elements to have these exact types.
      ImageView playView = (ImageView)this.findViewById(ViewIds.play_indicator);
      return playView;
   }

   @Override
   public RangeSeekBarView getRangeSeekBarView() {
      RangeSeekBarView rangeSeekBarView = (RangeSeekBarView)this.findViewById(ViewIds.range_seek_bar_view);
      return rangeSeekBarView;
   }

   @Override
   public View getTimeInfoContainer() {
      RelativeLayout timeInfoContainer = (RelativeLayout)this.findViewById(ViewIds.time_text_container);
      return timeInfoContainer;
   }

   @Override
   public TimeLineView getTimeLineView() {
      TimeLineView timeLineView = (TimeLineView)this.findViewById(ViewIds.time_line_view);
      return timeLineView;
   }

   @Override
   public VideoView getVideoView() {
      VideoView videoView = (VideoView)this.findViewById(ViewIds.video_view);
      return videoView;
   }

   @Override
   public View getVideoViewContainer() {
      FrameLayout videoViewContainer = (FrameLayout)this.findViewById(ViewIds.videoViewContainer);
      return videoViewContainer;
   }

   @Override
   public void initRootView() {
      // attachToRoot set to true makes the inflated views children of this view, which every
      // getter's findViewById depends on.
      LayoutInflater.from(this.getContext()).inflate(R.layout.video_trimmer, this, true);
      // This view is captured in a local so the lambda below can pass it to the static click
      // helper.
      VideoTrimmerView trimmerView = this;
      ((Button)this.findViewById(ViewIds.play_button)).setOnClickListener(view -> onPlayButtonClick(trimmerView, view));
   }
}
