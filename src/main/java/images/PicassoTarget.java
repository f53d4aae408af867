package images;

import com.squareup.picasso.Target;

/** Picasso's image target under the name the gallery's share code subclasses. */
public abstract class PicassoTarget implements Target {
}
