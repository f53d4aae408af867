package app.notifications

/** The `MyNotifications` home tab as FeatureFragmentFactory names it: this package's notification timeline. */
typealias MyNotificationsFragment = TimelineFragment
