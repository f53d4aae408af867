package app.images;

/** The avatar view's Picasso loader (avatar.AvatarLoader) under the name the pictionary's game screen imports it by. */
public class AvatarLoader extends avatar.AvatarLoader {
}
