package app.exhibitors

/** The exhibitor list of the platforms other than event home: app.exhibitor's ExhibitorsFragment under the name the home tabs import. */
typealias ExhibitorListFragment = app.exhibitor.ExhibitorsFragment
