package app.jobs;

/** Posted on the event bus to have the job form build its items again (JobFormFragment.onEvent). */
public final class ItemsRefreshEvent {
}
