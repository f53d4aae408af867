/*
 * Holds an image aspect ratio, height first in the constructor, which ImagePicker passes to the
 * crop screen as width then height.
 */
package app.forms;

public final class AspectRatio {
    private final float height;

    private final float width;

    public AspectRatio(float height, float width) {
        this.height = height;
        this.width = width;
    }

    public final float getHeight() {
        return this.height;
    }

    public final float getWidth() {
        return this.width;
    }
}
