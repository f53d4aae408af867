/*
 * Holds one boolean, set at construction and read through getEnabled.
 */
package app.survey;

public final class Flag {
    private boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

}
