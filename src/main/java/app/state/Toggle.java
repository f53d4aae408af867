package app.state;

/**
 * Abstract boolean flag.
 */
public abstract class Toggle {

    /**
     * Subclasses supply the state; this base class never stores it.
     */
    public abstract boolean isEnabled();

    // Always throws a NullPointerException.
    public final void setEnabled(boolean enabled) {
        throw null;
    }
}
