package app.feature2;

/**
 * Bus event that asks level screens to re-apply their theme (LevelActivity.onEvent).
 * LevelActivity subscribes to it; nothing posts it yet.
 */
public final class UpdateThemeEvent {
}
