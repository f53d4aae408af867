package images;

/** The avatar view's Picasso loader (avatar.AvatarLoader) under the name the pictionary's game list imports it by. */
public class AvatarLoader extends avatar.AvatarLoader {
}
