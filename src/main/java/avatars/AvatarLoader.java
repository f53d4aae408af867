package avatars;

/** The avatar loader (imaging.ImageLoader's loadAvatar) under the name the pictionary's game setup imports it by. */
public class AvatarLoader extends imaging.ImageLoader {
}
