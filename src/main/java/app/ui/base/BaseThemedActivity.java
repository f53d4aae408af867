/*
 * Base activity that rebuilds its organisation level from the "level" intent extra, then loads
 * that level's cached organisation and builds a themer and a localiser from the level. After
 * creation it runs the screen hooks in the order initViews, bindViews, applyTheme, and it calls
 * onScreenResumed on each resume. The typeface getters load fonts through TabLayoutFonts, and the
 * remaining getters are other names for the localiser and the themer.
 */
package app.ui.base;

import android.graphics.Typeface;
import android.os.Bundle;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.TabLayoutFonts;

import io.aida.plato.models.Organisation;

public abstract class BaseThemedActivity extends LevelActivity implements ScreenSetup {
    protected Organisation organisation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getExtras() returns null for an intent with no extras, in which case the next lookup
        // throws before any field is set.
        Bundle extras = this.getIntent().getExtras();
            OrganisationLevel.Companion factory = OrganisationLevel.Companion;
            JsonHelper jsonHelper = JsonHelper.INSTANCE;
            String levelJson = extras.getString("level");
            // The level must be set first, because the organisation, themer and localiser below
            // are all built from getLevel().
            this.setLevel(factory.fromJson(jsonHelper.parseObject(levelJson)));
            this.setOrganisation(this.getLevel().openCache(this).getCachedOrganisation());
            this.setThemer(new ThemeHelper(this, this.getLevel()));
            this.setLocaliser(new StringResolver(this, this.getLevel()));
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
            // Setup runs in onPostCreate rather than onCreate, so a subclass's own onCreate has
            // finished before the views are looked up.
            super.onPostCreate(savedInstanceState);
            this.initViews();
            this.bindViews();
            // The theme is applied last so that it reaches the views found and bound above.
            this.applyTheme();
    }

    /**
     * Listener hook, run between initViews() and applyTheme(); empty unless a screen overrides it.
     */
    public void bindViews() {
    }

    /**
     * ScreenSetup hook run on every resume; empty unless a screen overrides it (as in the base fragments).
     */
    @Override
    public void onScreenResumed() {
    }

    @Override
    protected void onResume() {
            super.onResume();
            this.onScreenResumed();
    }

    public final Typeface getBoldTypeface() {
        Typeface typeface = TabLayoutFonts.loadRobotoBold(this);
        return typeface;
    }

    protected final Organisation getOrganisation(){
        return this.organisation;
    }

    public final Typeface getRegularTypeface() {
        Typeface typeface = TabLayoutFonts.loadRobotoRegular(this);
        return typeface;
    }

    protected final void setOrganisation(Organisation organisation){
        this.organisation = organisation;
    }

    public final Typeface getThinTypeface() {
            Typeface typeface = TabLayoutFonts.loadRobotoThin(this);
            return typeface;
    }

    /** Other names the login screens use for the regular typeface, the localiser and the themer. */
    public final Typeface getTypeface() {
        return getRegularTypeface();
    }

    public final StringResolver getStrings() {
        return getLocaliser();
    }

    public final StringResolver getStringResolver() {
        return getLocaliser();
    }

    public final ThemeHelper getThemeHelper() {
        return getThemer();
    }

}
