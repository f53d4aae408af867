/*
 * Lifecycle each session player view implements: show, release, speaker events, activity.
 */
package app.feature.player;

public interface PlayerViewContract {
  void show();
  void release();

  void onSpeakerStarted();
  void onSpeakerStopped();

  void setActive(boolean isActive);
}
