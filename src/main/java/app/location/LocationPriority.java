package app.location;

/** How exact a location fix is asked for (app.container.AppContainer's fixes). */
public enum LocationPriority {
    HIGH
}
