/*
 * Turns an organisation's theme, a ThemeColors from the organisation cache, into Android colour
 * ints and applies them to backgrounds, text, buttons, borders and labels. The two-argument
 * constructor stores context and level, then loadConfig reads the cache; the context-only
 * constructor uses an empty JSON theme. Theme getters parse their config string through parseColor
 * on every call, falling back instead of throwing, and the styling methods combine those getters;
 * many public methods are other names forwarding to the same styles. Gradient backgrounds may also
 * get an image loaded through Picasso into a CardTarget, which replaces the gradient when the
 * bitmap arrives.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feature.OrganisationRepository;
import androidx.core.graphics.ColorUtils;
import app.util.SafeRunner;
import app.util.TabLayoutFonts;
import app.util.UiUtils;
import app.util.StringUtils;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import io.sentry.Sentry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class ThemeHelper {
   /**
    * Chooses which organisation cache loadConfig opens; only the two-argument constructor sets it,
    * so on a helper built with the context alone it stays null and a call to loadConfig would
    * throw a NullPointerException.
    */
   private OrganisationLevel level;
   /**
    * The theme that every non-fixed colour getter reads on each call; loadConfig replaces it, so
    * colours fetched before and after a reload can differ.
    */
   private ThemeColors config;
   /**
    * Used for loading fonts and converting dp to pixels, and, through getContext, for the
    * resources CardTarget wraps bitmaps with.
    */
   private Context context;

   public ThemeHelper(Context context, final OrganisationLevel level) {
      this.context = context;
      this.level = level;
      // Runs after level is stored, because loadConfig reads level to open the cache.
      this.loadConfig();
   }

   /**
    * The target size is read from the card at call time, and getWidth and getHeight are 0 before
    * the view is laid out. centerCrop scales the image to cover that size and trims the overflow,
    * and the result goes to the target rather than straight into a view.
    */
   private static final void loadImageIntoCard(final String url, final View card, final CardTarget target) {
      Picasso.get()
         .load(url)
         .resize(
            card.getWidth(),
            card.getHeight()
         )
         .centerCrop()
         .into(target);
   }

   /**
    * The fixed colours do not depend on the theme; each call parses its literal again.
    */
   public final int getOverlayColor() {
      return this.parseColor("#aa000000");
   }

   public final int getDarkScrimColor() {
      return this.parseColor("#dd000000");
   }

   public final int getScrimColor() {
      return this.parseColor("#88000000");
   }

   public final int getMediumGrayColor() {
      return this.parseColor("#757575");
   }

   public final int getLightGrayColor() {
      return this.parseColor("#F1F1F1");
   }

   public final int getWhiteColor() {
      return this.parseColor("#FFFFFF");
   }

   public final int getSilverColor() {
      return this.parseColor("#EEEEEE");
   }

   public final int getClearColor() {
      return this.parseColor("#00000000");
   }

   /**
    * Returns the same value as getClearColor.
    */
   public final int getTransparentColor() {
      return this.parseColor("#00000000");
   }

   public final int getGreenColor() {
      return this.parseColor("#00CC00");
   }

   public final int getEmeraldColor() {
      return this.parseColor("#27ae60");
   }

   /** getOrangeColor under the name the targets screens call. */
   public final int orangeColor() {
      return getOrangeColor();
   }

   public final int getOrangeColor() {
      return this.parseColor("#ffa726");
   }

   public final int getPinkColor() {
      return this.parseColor("#ec407a");
   }

   public final int getRedColor() {
      return this.parseColor("#e53935");
   }

   public final int getAlizarinColor() {
      return this.parseColor("#e74c3c");
   }

   public final int getFacebookBlue() {
      return this.parseColor("#3b5998");
   }

   // Expands a short "#rgb" color into "#rrggbb".
   private final String normalizeColor(String color) {
      // Only a length of exactly 4, a '#' plus three digits, is expanded, with each digit doubled:
      // "#abc" gives "#" + "a" + "a" + "b" + "b" + "c" + "c" = "#aabbcc". Six- and eight-digit
      // strings pass through unchanged, and the leading character is taken as the '#' without a
      // check.
      if (color.length() == 4) {
         String first = color.substring(0, 1);
         String second = color.substring(1, 2);
         String third = color.substring(1, 2);
         String fourth = color.substring(2, 3);
         String fifth = color.substring(2, 3);
         String sixth = color.substring(3, 4);
         String seventh = color.substring(3, 4);
         return first + second + third + fourth + fifth + sixth + seventh;
      } else {
         return color;
      }
   }

   /**
    * Asks TabLayoutFonts for the font on every call.
    */
   protected final Typeface getBoldTypeface() {
      Typeface typeface = TabLayoutFonts.loadRobotoBold(this.context);
      return typeface;
   }

   protected final Typeface getRegularTypeface() {
      Typeface typeface = TabLayoutFonts.loadRobotoRegular(this.context);
      return typeface;
   }

   /**
    * Skips loadConfig and leaves level unset, so this helper keeps the theme of an empty JSON
    * object and must not have loadConfig called on it.
    */
   public ThemeHelper(Context context) {
      this.context = context;
      this.config = new ThemeColors(new JSONObject());
   }

   /**
    * Static so that CardTarget, in the same package, can reach the private context it needs for
    * resources.
    */
   public static final Context getContext(ThemeHelper helper) {
      return helper.context;
   }

   public final ThemeColors getConfig() {
      return this.config;
   }

   /**
    * Top colour of the gradient applyCardGradient draws; getGradientEnd gives the bottom one.
    */
   private final int getGradientStart() {
      return this.parseColor(this.config.getBackground1Color());
   }

   private final int getGradientEnd() {
      return this.parseColor(this.config.getBackground2Color());
   }

   /**
    * The config's card colour, which this class calls the background colour.
    */
   public final int getBackgroundColor() {
      return this.parseColor(this.config.getCardColor());
   }

   /**
    * The config's primary colour, which this class calls the surface colour; it is also the colour
    * parseColor falls back to.
    */
   public final int getSurfaceColor() {
      return this.parseColor(this.config.getPrimaryColor());
   }

   /**
    * Reads the config's primary dark colour, not its primary colour, which getSurfaceColor
    * returns.
    */
   public final int getPrimaryColor() {
      return this.parseColor(this.config.getPrimaryDarkColor());
   }

   public final int getSecondaryColor() {
      return this.parseColor(this.config.getSecondaryColor());
   }

   public final int getDividerColor() {
      // On the event home platform the divider takes the config's primary colour, the same value
      // as getSurfaceColor; elsewhere it takes the tab colour.
      if (AppConfig.INSTANCE.isEventHomePlatform()) {
         return this.parseColor(this.config.getPrimaryColor());
      } else {
         return this.parseColor(this.config.getTabColor());
      }
   }

   /**
    * Each text getter reads a different config field: body text is text-on-background, accent text
    * is text-on-card, subtle text is text-on-primary and primary text is text-on-secondary.
    */
   public final int getBodyTextColor() {
      return this.parseColor(this.config.getTextBackgroundColor());
   }

   public final int getAccentTextColor() {
      return this.parseColor(this.config.getTextCardColor());
   }

   public final int getSubtleTextColor() {
      return this.parseColor(this.config.getTextPrimaryColor());
   }

   public final int getPrimaryTextColor() {
      return this.parseColor(this.config.getTextSecondaryColor());
   }

   public final int getTabTextColor() {
      // Follows the same platform split as getDividerColor, using text-on-primary on the event
      // home platform and the tab text colour elsewhere.
      if (AppConfig.INSTANCE.isEventHomePlatform()) {
         return this.parseColor(this.config.getTextPrimaryColor());
      } else {
         return this.parseColor(this.config.getTextTabColor());
      }
   }

   /**
    * Takes hex with or without a leading "#". A bad or null string is reported to Sentry, and the
    * surface color (transparent when the surface color itself is bad) is returned instead of throwing.
    */
   public final int parseColor(String colorString) {
      int color;
      try {
         // Both branches end in normalizeColor, so "ffa726" and "#ffa726" parse alike, and "abc"
         // becomes "#abc" and then "#aabbcc".
         if (colorString.startsWith("#")) {
            color = Color.parseColor(this.normalizeColor(colorString));
         } else {
            color = Color.parseColor(this.normalizeColor("#" + colorString));
         }
      } catch (Exception e) {
         Sentry.captureException(e);
         // The fallback cannot recurse forever. getSurfaceColor parses the primary colour, and if
         // that also fails, colorString now equals the primary colour, so TRANSPARENT is returned
         // without another call. Two nulls count as equal here, so a null primary colour also ends
         // in TRANSPARENT.
         color = Objects.equals(colorString, this.config.getPrimaryColor()) ? Color.TRANSPARENT : this.getSurfaceColor();
      }

      return color;
   }

   public final void setSecondaryBackground(View secondary) {
      secondary.setBackgroundColor(this.getSecondaryColor());
   }

   /** applyCardGradient under the name the targets screen calls. */
   public final void styleBackground(View view) {
      applyCardGradient(view);
   }

   public final void applyCardGradient(View card) {
      // The gradient is set before any image load starts, so the view has a background while the
      // image loads. It keeps that background if the load fails, since CardTarget ignores
      // failures.
      GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.getGradientStart(), this.getGradientEnd()});
      gradient.setCornerRadius(0.0F);
      card.setBackground(gradient);
      // The image is skipped on the event home platform even when a URL is configured; elsewhere a
      // successful load replaces the gradient.
      if (StringUtils.isNotEmpty(this.config.getBackgroundImageUrl()) && !AppConfig.INSTANCE.isEventHomePlatform()) {
         this.setCardImage(card, this.config.getBackgroundImageUrl());
      }

   }

   public final void setCardBackground(View card) {
      // The check needs the exact class. A subclass of CardView therefore takes the plain
      // setBackgroundColor path, which replaces its background drawable, while applyCardColors
      // further down uses instanceof and treats subclasses as cards.
      if (card.getClass().equals(CardView.class)) {
         ((CardView)card).setCardBackgroundColor(this.getSurfaceColor());
      } else {
         card.setBackgroundColor(this.getSurfaceColor());
      }

   }

   public final void setCardSurface(View card) {
      // Follows the same exact-class rule as setCardBackground, but with the card colour instead
      // of the surface colour.
      if (card.getClass().equals(CardView.class)) {
         ((CardView)card).setCardBackgroundColor(this.getBackgroundColor());
      } else {
         card.setBackgroundColor(this.getBackgroundColor());
      }

   }

   public final void setCardImage(final View card, final String url) {
      // Each request gets a new target, tied to this helper for its context.
      CardTarget target = new CardTarget(card, this);
      SafeRunner.runSafely(() -> {
         loadImageIntoCard(url, card, target);
      });
   }

   /**
    * Puts the surface colour behind the card and the subtle colour on its texts. As in every list
    * and boldList pair here, the first list gets the regular font and boldList the bold one.
    */
   public final void styleCard(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.setCardBackground(card);
      this.styleSubtleText(list, boldList);
   }

   // The names the contacts screens style by: a screen takes the card gradient, cards and profile cards the card
   // style, inputs the card items' style.
   public final void styleScreen(View screen) {
      this.applyCardGradient(screen);
   }

   public final void styleProfileCard(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCard(card, list, boldList);
   }

   public final void applyCardColors(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCard(card, list, boldList);
   }

   public final void applyProfileCardColors(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCard(card, list, boldList);
   }

   /**
    * Forwards to the one-list styleButtons, which fills the buttons with the secondary colour.
    */
   public final void applyButtonColors(List<? extends View> buttons) {
      this.styleButtons(buttons);
   }

   // The names the video call colours its controls by (and primaryColor below).
   public final int mutedColor() {
      return this.getSubtleTextColor();
   }

   public final int buttonColor() {
      return this.getSecondaryColor();
   }

   public final int cardColor() {
      return this.getSurfaceColor();
   }

   public final void styleInputs(List<? extends TextView> list) {
      this.styleCardItems(list);
   }

   /**
    * Draws the gradient, possibly replaced later by the background image, with body text on it.
    */
   public final void styleCardWithText(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.applyCardGradient(card);
      this.styleBodyText(list, boldList);
   }

   public final void styleSecondaryWithText(View secondary, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.setSecondaryBackground(secondary);
      this.styleSecondaryText(list, boldList);
   }

   public final void styleSecondaryInputs(View secondary, List<? extends TextView> list) {
      // Inverts the usual pairing: the background takes the primary text colour, and the texts and
      // hints take the secondary colour.
      secondary.setBackgroundColor(this.getPrimaryTextColor());
      for (TextView view : list) {
         view.setTypeface(this.getRegularTypeface());
         view.setTextColor(this.getSecondaryColor());
         view.setHintTextColor(this.getSecondaryColor());
      }
   }

   public final void styleCardItems(List<? extends TextView> list) {
      // Each item gets its own drawable. Shape 0 is GradientDrawable's rectangle constant, and the
      // eight radii are the x and y radius of each of the four corners, in pixels. The border is 3
      // pixels of the accent text colour passed through withAlpha at 0.3, and the padding is 16dp
      // converted to pixels for this context.
      for (TextView view : list) {
         view.setBackgroundColor(this.getBackgroundColor());
         GradientDrawable border = new GradientDrawable();
         border.setShape(0);
         border.setCornerRadii(new float[]{8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F});
         border.setColor(this.getBackgroundColor());
         border.setStroke(3, UiUtils.withAlpha(this.getAccentTextColor(), 0.3F));
         int padding = UiUtils.dpToPx(this.context, 16);
         view.setPadding(padding, padding, padding, padding);
         view.setBackground(border);
      }

      // Sets the fonts and text colours for all the items after the loop, through styleLinkText.
      this.styleLinkText(list);
   }

   /**
    * Sets no fill colour, so only the border is drawn. The stroke is 6 pixels at 0.6, against the
    * light variant's 3 pixels at 0.3.
    */
   public final void applyRoundedBorderStrong(int color, List<? extends View> list) {
      for (View view : list) {
         GradientDrawable border = new GradientDrawable();
         border.setShape(0);
         border.setCornerRadii(new float[]{8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F});
         border.setStroke(6, UiUtils.withAlpha(color, 0.6F));
         view.setBackground(border);
      }

   }

   public final void applyRoundedBorderLight(int color, List<? extends View> list) {
      for (View view : list) {
         GradientDrawable border = new GradientDrawable();
         border.setShape(0);
         border.setCornerRadii(new float[]{8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F, 8.0F});
         border.setStroke(3, UiUtils.withAlpha(color, 0.3F));
         view.setBackground(border);
      }

   }

   public final void styleTextForBackground(int backgroundColor, List<? extends TextView> list, List<? extends TextView> boldList) {
      // Picks the text colour from the background's relative luminance: white at or below 0.5,
      // #212121 above it. Black (0) and mid grey #808080 (about 0.22) both get white text, and
      // white (1.0) gets the dark one. Hints use the chosen colour through withAlpha at 0.5.
      int textColor = ColorUtils.calculateLuminance(backgroundColor) <= 0.5D ? this.getWhiteColor() : this.parseColor("#212121");

      for (TextView view : list) {
         view.setTypeface(this.getRegularTypeface());
         view.setTextColor(textColor);
         view.setHintTextColor(UiUtils.withAlpha(textColor, 0.5F));
      }

      for (TextView view : boldList) {
         view.setTypeface(this.getBoldTypeface());
         view.setTextColor(textColor);
         view.setHintTextColor(UiUtils.withAlpha(textColor, 0.5F));
      }

   }

   public final void styleSurfaceLabel(TextView view) {
      // Draws an outline only, with no fill: a 2-pixel stroke and text in the surface colour.
      GradientDrawable bg = new GradientDrawable();
      bg.setCornerRadius(2.1311657E9F);
      bg.setStroke(2, this.getSurfaceColor());
      view.setBackground(bg);
      view.setTypeface(this.getRegularTypeface());
      view.setTextColor(this.getSurfaceColor());
      view.setHintTextColor(this.getSurfaceColor());
   }

   public final void styleTintedLabel(TextView view) {
      // A gradient whose two stops are the same colour is a flat fill, here the secondary colour.
      // The text takes the primary text colour, and the hints take the fill colour.
      GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{this.getSecondaryColor(), this.getSecondaryColor()});
      bg.setCornerRadius(2.1311657E9F);
      bg.setStroke(2, this.getSecondaryColor());
      view.setBackground(bg);
      view.setTypeface(this.getRegularTypeface());
      view.setTextColor(this.getPrimaryTextColor());
      view.setHintTextColor(this.getSecondaryColor());
   }

   public final void styleOutlinedLabel(TextView view) {
      // Draws an outline only, with the stroke, text and hints all in the accent text colour.
      GradientDrawable bg = new GradientDrawable();
      bg.setCornerRadius(2.1311657E9F);
      bg.setStroke(2, this.getAccentTextColor());
      view.setBackground(bg);
      view.setTypeface(this.getRegularTypeface());
      view.setTextColor(this.getAccentTextColor());
      view.setHintTextColor(this.getAccentTextColor());
   }

   /**
    * Also switches every view to the bold font, whatever font it had.
    */
   public final void applyTextColor(List<? extends TextView> textViews, int color) {
      for (TextView view : textViews) {
         view.setTypeface(this.getBoldTypeface());
         view.setTextColor(color);
      }

   }

   public final void applyOptionalTextColor(List<? extends TextView> textViews, String color) {
      for (TextView view : textViews) {
         view.setTypeface(this.getBoldTypeface());
         // When StringUtils.isNotEmpty rejects the string, the view keeps its text colour but
         // still becomes bold; a string that cannot be parsed goes through parseColor's fallback.
         if (StringUtils.isNotEmpty(color)) {
            view.setTextColor(this.parseColor(color));
         }
      }

   }

   public final void styleFilledButtons(List<? extends View> buttons) {
      // Button extends TextView, so a Button passes both checks and ends with the same font and
      // colour. A view that is not a TextView, such as an image button, only gets the background.
      for (View view : buttons) {
         if (view instanceof Button) {
            ((Button)view).setTypeface(this.getBoldTypeface());
            ((Button)view).setTextColor(this.getPrimaryTextColor());
         }

         if (view instanceof TextView) {
            ((TextView)view).setTypeface(this.getBoldTypeface());
            ((TextView)view).setTextColor(this.getPrimaryTextColor());
         }

         GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{this.getSecondaryColor(), this.getSecondaryColor()});
         bg.setCornerRadius(2.1311658E9F);
         bg.setStroke(2, this.getSecondaryColor());
         view.setBackground(bg);
      }

   }

   /**
    * Flat fills via setBackgroundColor replace any drawable the buttons had, so these buttons get
    * no rounded shape or stroke.
    */
   public final void styleSecondaryButtons(List<? extends Button> buttons) {
      for (Button button : buttons) {
         button.setTypeface(this.getRegularTypeface());
         button.setTextColor(this.getPrimaryTextColor());
         button.setBackgroundColor(this.getSecondaryColor());
      }

   }

   /**
    * Works like styleSecondaryButtons, but with the surface colour behind subtle text.
    */
   public final void styleButtonsPrimary(List<? extends Button> buttons) {
      for (Button button : buttons) {
         button.setTypeface(this.getRegularTypeface());
         button.setTextColor(this.getSubtleTextColor());
         button.setBackgroundColor(this.getSurfaceColor());
      }

   }

   /**
    * The drawable is filled as well as stroked in the secondary colour. It has 16-pixel corner
    * radii, and the button gets 16dp of padding on each side.
    */
   public final void styleOutlinedButtons(List<? extends Button> buttons) {
      for (Button button : buttons) {
         button.setTypeface(this.getBoldTypeface());
         button.setTextColor(this.getPrimaryTextColor());
         GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{this.getSecondaryColor(), this.getSecondaryColor()});
         bg.setCornerRadii(new float[]{16.0F, 16.0F, 16.0F, 16.0F, 16.0F, 16.0F, 16.0F, 16.0F});
         bg.setStroke(2, this.getSecondaryColor());
         int padding = UiUtils.dpToPx(this.context, 16);
         button.setPadding(padding, padding, padding, padding);
         button.setBackground(bg);
      }

   }

   /**
    * Unlike styleFilledButtons, this gives the font and text colour only to Button instances, so
    * other TextViews keep theirs. The stroke here is 6 pixels.
    */
   public final void styleButtons(List<? extends View> buttons, int backColor, int textColor, int strokeColor) {
      for (View view : buttons) {
         if (view instanceof Button) {
            ((Button)view).setTypeface(this.getBoldTypeface());
            ((Button)view).setTextColor(textColor);
         }

         GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{backColor, backColor});
         bg.setCornerRadius(2.1311658E9F);
         bg.setStroke(6, strokeColor);
         view.setBackground(bg);
      }

   }

   /**
    * Sets only the background; fonts and text colours are left as they were.
    */
   public final void styleFilledOrOutlined(List<? extends View> views, int fillColor, int strokeColor) {
      for (View view : views) {
         GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{fillColor, fillColor});
         bg.setCornerRadius(2.1311658E9F);
         bg.setStroke(2, strokeColor);
         view.setBackground(bg);
      }

   }

   public final int[] generateColorPalette(int baseColor, int count) {
      float[] baseHsl = new float[3];
      ColorUtils.colorToHSL(baseColor, baseHsl);
      // Starts from the complementary hue: a base hue of 0 becomes 180, and one of 300 becomes
      // 120.
      baseHsl[0] = (baseHsl[0] + 180) % 360;
      // A count of 0 gives an empty array because the loop is skipped; a negative count throws
      // NegativeArraySizeException here.
      int[] colors = new int[count];
      int index = 1;
      if (index <= count) {
         while(true) {
            float hue;
            // Even indices step the hue up and odd ones step it down, by 5 degrees per index: from
            // 180, indices 1 to 4 give 175, 190, 165 and 200.
            if (index % 2 == 0) {
               hue = baseHsl[0] + (float)(index * 5);
            } else {
               hue = baseHsl[0] + (float)(index * -5);
            }

            // Only the hue comes from the base colour; saturation is fixed at 0.85 and lightness
            // at 0.5.
            float[] hsl = new float[]{hue, 0.85F, 0.5F};
            colors[index - 1] = ColorUtils.HSLToColor(hsl);
            if (index == count) {
               break;
            }

            ++index;
         }
      }

      // Sorts by the packed ARGB int value, not by hue or index, so the returned order can differ
      // from the order the colours were generated in.
      Arrays.sort(colors);
      return colors;
   }

   public final void loadConfig() {
      // Reads only the cache opened for this level and falls back to an empty JSON theme when it
      // holds no organisations. Views styled before a reload keep their old colours until they are
      // styled again.
      OrganisationRepository organisationRepository = this.level.openCache(this.context);
      if (organisationRepository.hasCachedOrganisations()) {
         this.config = organisationRepository.getCachedOrganisation().getTheme();
      } else {
         this.config = new ThemeColors(new JSONObject());
      }

   }

   public final void styleTabLayout(TabLayout tabLayout) {
      // Passes the regular font and the platform-dependent tab text colour to TabLayoutFonts.
      TabLayoutFonts.applyTabTypeface(tabLayout, this.getRegularTypeface(), this.getTabTextColor());
   }

   public final void styleLinkText(List<? extends TextView> list) {
      // Takes the link, text and hint colours all from the accent text colour, with hints through
      // withAlpha at 0.5.
      for (TextView view : list) {
         view.setTypeface(this.getRegularTypeface());
         view.setTextColor(this.getAccentTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getAccentTextColor(), 0.5F));
         view.setLinkTextColor(this.getAccentTextColor());
      }

   }

   public final void styleBackgroundText(List<? extends TextView> list) {
      // Puts a plain card-colour background on each text view before applying the link styling.
      for (TextView view : list) {
         view.setBackgroundColor(this.getBackgroundColor());
      }

      this.styleLinkText(list);
   }

   public final void styleAccentText(List<? extends TextView> list, List<? extends TextView> boldList) {
      // The second setHintTextColor call is the one that lasts, so hints end at withAlpha 0.5 of
      // the accent text colour.
      for (TextView view : list) {
         view.setTypeface(this.getRegularTypeface());
         view.setTextColor(this.getAccentTextColor());
         view.setHintTextColor(this.getAccentTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getAccentTextColor(), 0.5F));
         view.setLinkTextColor(this.getAccentTextColor());
      }

      for (TextView view : boldList) {
         view.setTypeface(this.getBoldTypeface());
         view.setTextColor(this.getAccentTextColor());
         view.setHintTextColor(this.getAccentTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getAccentTextColor(), 0.5F));
         view.setLinkTextColor(this.getAccentTextColor());
      }

   }

   public final void styleSubtleText(List<? extends TextView> list, List<? extends TextView> boldList) {
      // Uses the subtle colour, the config's text-on-primary, which matches the surface colour
      // styleCard puts behind it.
      for (TextView view : list) {
         view.setTypeface(this.getRegularTypeface());
         view.setTextColor(this.getSubtleTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getSubtleTextColor(), 0.5F));
      }

      for (TextView view : boldList) {
         view.setTypeface(this.getBoldTypeface());
         view.setTextColor(this.getSubtleTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getSubtleTextColor(), 0.5F));
      }

   }

   public final void styleSecondaryText(List<? extends TextView> list, List<? extends TextView> boldList) {
      // Uses the primary text colour, the config's text-on-secondary, which matches the secondary
      // background styleSecondaryWithText sets.
      for (TextView view : list) {
         view.setTypeface(this.getRegularTypeface());
         view.setTextColor(this.getPrimaryTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getPrimaryTextColor(), 0.5F));
      }

      for (TextView view : boldList) {
         view.setTypeface(this.getBoldTypeface());
         view.setTextColor(this.getPrimaryTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getPrimaryTextColor(), 0.5F));
      }

   }

   public final void styleBodyText(List<? extends TextView> list, List<? extends TextView> boldList) {
      // Uses the body colour, the config's text-on-background, which styleCardWithText pairs with
      // the gradient.
      for (TextView view : list) {
         view.setTypeface(this.getRegularTypeface());
         view.setTextColor(this.getBodyTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getBodyTextColor(), 0.5F));
      }

      for (TextView view : boldList) {
         view.setTypeface(this.getBoldTypeface());
         view.setTextColor(this.getBodyTextColor());
         view.setHintTextColor(UiUtils.withAlpha(this.getBodyTextColor(), 0.5F));
      }

   }

   public final void styleCardWithAccentText(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      // Puts the card colour behind accent text, the config's text-on-card.
      this.setCardSurface(card);
      this.styleAccentText(list, boldList);
   }

   // The same styles under the names the calendar screens call them by.
   public final void styleButtons(List<? extends View> buttons) {
      this.styleFilledButtons(buttons);
   }

   /**
    * Gives the container the secondary background and fills the buttons with the same secondary
    * colour, with their text in the primary text colour.
    */
   public final void applySecondaryStyle(View secondary, List<? extends View> buttons) {
      this.setSecondaryBackground(secondary);
      this.styleFilledButtons(buttons);
   }

   public final void styleContainer(View container) {
      this.applyCardGradient(container);
   }

   /**
    * This overload only sets the surface colour; the three-argument overload uses the card colour
    * with accent text instead.
    */
   public final void styleHeader(View header) {
      this.setCardBackground(header);
   }

   /** A header card with its text in the accent colour (the titles bold). */
   public final void styleHeader(View header, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCardWithAccentText(header, list, boldList);
   }

   /** A section card with its text (the titles bold). */
   public final void styleSection(View section, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCardWithText(section, list, boldList);
   }

   // The puzzle screens' names: a card and a screen with their texts, a status label, the icons' tint.
   public final void themeCard(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCard(card, list, boldList);
   }

   public final void themeViews(View screen, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCardWithText(screen, list, boldList);
   }

   public final void themeStatus(TextView view) {
      // Gives the status label an outline, text and hints in the accent text colour, the same
      // colour getIconColor returns.
      this.styleOutlinedLabel(view);
   }

   public final int getIconColor() {
      return this.getAccentTextColor();
   }

   /** Cards filled with one colour and edged with the other (the pictionary's game setup). */
   public final void styleCards(List<? extends View> cards, int fillColor, int borderColor) {
      // Unlike the other rounded shapes here, the radius is 8dp converted to pixels rather than 8
      // raw pixels; the stroke is 2 pixels.
      for (View card : cards) {
         GradientDrawable background = new GradientDrawable();
         background.setCornerRadius(UiUtils.dpToPx(this.context, 8));
         background.setColor(fillColor);
         background.setStroke(2, borderColor);
         card.setBackground(background);
      }
   }

   /** The theme's accent colour: its secondary colour. */
   public final int getAccentColor() {
      return this.getSecondaryColor();
   }

   /** The theme's colours (getConfig) under the name some callers use. */
   public final ThemeColors getThemeColors() {
      return this.getConfig();
   }

   /**
    * Returns the body text colour, the config's text-on-background.
    */
   public final int getTextColor() {
      return this.getBodyTextColor();
   }

   // The forum's names (its post comments screen) for the colours and styles above.
   public final int accentColor() {
      return this.getAccentColor();
   }

   public final int accentTextColor() {
      return this.getAccentTextColor();
   }

   public final void applyTextStyles(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCardWithText(card, list, boldList);
   }


   // The session screens' names for the colours and styles above.
   public final int whiteColor() {
      return this.getWhiteColor();
   }

   public final int redColor() {
      return this.getRedColor();
   }

   public final int primaryColor() {
      return this.getPrimaryColor();
   }

   public final int tabTextColor() {
      return this.getTabTextColor();
   }

   /**
    * The tab background is the surface colour, while the selected tab text is always white.
    */
   public final int tabBackgroundColor() {
      return this.getSurfaceColor();
   }

   public final int selectedTabTextColor() {
      return this.getWhiteColor();
   }

   public final int getTextOnCardColor() {
      return this.getBodyTextColor();
   }

   public final int getTextOnPrimaryColor() {
      return this.getWhiteColor();
   }

   public final void styleTitleText(List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleAccentText(list, boldList);
   }

   public final void applyBackground(View view) {
      view.setBackgroundColor(this.getBackgroundColor());
   }

   /**
    * Forwards to styleCard, which puts the surface colour behind subtle text.
    */
   public final void applyCardStyle(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCard(card, list, boldList);
   }

   public final void applyPanelStyle(View panel, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleSecondaryWithText(panel, list, boldList);
   }

   public final void applyToolbarStyle(View toolbar, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleHeader(toolbar, list, boldList);
   }

   /**
    * Takes explicit colours, unlike the one-list applyButtonColors, which uses the theme's
    * secondary colour.
    */
   public final void applyButtonColors(List<? extends View> buttons, int backColor, int textColor, int strokeColor) {
      this.styleButtons(buttons, backColor, textColor, strokeColor);
   }

   // The event home's names: the screen's background with its text, a highlighted card (the primary colour with
   // text readable on it), cards of one colour.
   public final void applyBackgroundStyle(View view, List<? extends TextView> list, List<? extends TextView> boldList) {
      // Puts a flat card colour under body text, where styleCardWithText uses the gradient.
      this.applyBackground(view);
      this.styleBodyText(list, boldList);
   }

   public final void applyHighlightStyle(View card, List<? extends TextView> list, List<? extends TextView> boldList) {
      // The card and its text both depend on the primary colour, so the text stays readable
      // whatever colour the theme sets. A CardView keeps its card shape because applyCardColors
      // uses setCardBackgroundColor.
      this.applyCardColors(this.getPrimaryColor(), Collections.singletonList(card));
      this.styleTextForBackground(this.getPrimaryColor(), list, boldList);
   }

   // The ticketing screens' names: a screen with its text, round image buttons in the secondary colour (the icon
   // drawn on them in the primary text colour), an error card's colours, the card colour.
   public final void applyTheme(View screen, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCardWithText(screen, list, boldList);
   }

   public final void style(View screen, List<? extends TextView> list, List<? extends TextView> boldList) {
      this.styleCardWithText(screen, list, boldList);
   }

   public final void tintImageButtons(List<? extends View> buttons) {
      // Forwards to styleFilledButtons; image buttons are not TextViews, so they get only the
      // secondary fill.
      this.styleFilledButtons(buttons);
   }

   public final int getErrorColor() {
      return this.getRedColor();
   }

   public final int getOnErrorColor() {
      return this.getWhiteColor();
   }

   public final int getCardColor() {
      return this.getBackgroundColor();
   }

   public final void applyCardColors(int color, List<? extends View> cards) {
      // instanceof accepts CardView subclasses too and calls setCardBackgroundColor on them; any
      // other view gets a plain background colour.
      for (View card : cards) {
         if (card instanceof CardView) {
            ((CardView) card).setCardBackgroundColor(color);
         } else {
            card.setBackgroundColor(color);
         }
      }
   }

   // The event screen's names (EventDetailFragment; its accentColor and accentTextColor are the forum's above):
   // badges take the secondary colour with its text colour, icons the card's text colour, the rating stars the
   // secondary colour, bars the primary colour.
   public final int badgeColor() {
      return this.getSecondaryColor();
   }

   public final int badgeTextColor() {
      return this.getPrimaryTextColor();
   }

   /**
    * Returns the accent text colour, through getIconColor.
    */
   public final int iconColor() {
      return this.getIconColor();
   }

   public final int ratingColor() {
      return this.getSecondaryColor();
   }

   public final void applyPrimaryBackground(View view) {
      // Sets a plain background in the config's primary dark colour, replacing any drawable the
      // view had.
      view.setBackgroundColor(this.getPrimaryColor());
   }
}
