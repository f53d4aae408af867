/*
 * Supplies one SurveyQuestionFragment per survey question to a ViewPager and tracks the live pages
 * so callers can reach them by position. getItem builds a new fragment whose arguments carry the
 * level, the survey, the question id, the feature id and the position. instantiateItem and
 * destroyItem keep the pages map in step with the fragments that the pager restores or drops, and
 * getPage reads from that map.
 */
package app.survey;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.config.OrganisationLevel;

import io.aida.plato.models.Survey;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyPagerAdapter extends FragmentStatePagerAdapter {
    private final int count;
    private final OrganisationLevel level;
    private final String featureId;
    private final Survey survey;
    /**
     * Maps each position to the page currently held for it; getItem and instantiateItem fill it
     * and destroyItem empties it.
     */
    private final HashMap<Integer, SurveyPage> pages;

    public SurveyPagerAdapter(FragmentManager fm, OrganisationLevel level, String featureId, Survey survey) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(survey, "survey");
        this.level = level;
        this.featureId = featureId;
        this.survey = survey;
        pages = new HashMap<>();
        // The page count is fixed when the adapter is built, so later changes to the survey's
        // question count do not show up.
        this.count = this.survey.getQuestionCount();
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Fragment getItem(int position) {
        SurveyQuestionFragment f = new SurveyQuestionFragment();
        Bundle b = new Bundle();
        b.putString(("level"), this.level.toJson());
        b.putString(("survey"), this.survey.toString());
        // The position indexes the survey's question list directly, so it must stay below the
        // count taken in the constructor.
        b.putString(("question_id"), this.survey.getQuestions().get(position).getId());
        b.putString(("feature_id"), this.featureId);
        b.putInt(("position"), position);
        f.setArguments(b);
        f.requestContent();
        this.pages.put(position, f);
        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When the state adapter already holds a fragment for this position, super returns it
        // without calling getItem, so the map is refilled here as well.
        Object item = super.instantiateItem(container, position);
        if (item instanceof SurveyPage) {
            this.pages.put(position, (SurveyPage) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry before super tears the fragment down stops getPage from returning a
        // page that is being destroyed.
        this.pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position whose fragment has not been created yet or has been destroyed.
     */
    public final SurveyPage getPage(int index) {
        return this.pages.get(index);
    }

}
