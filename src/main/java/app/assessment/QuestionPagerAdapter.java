/*
 * Pages through the questions of one assessment, with one fragment per page. The constructor fixes
 * which question ids appear and in what order. It reuses the ids stored for this assessment, or on
 * first open it optionally shuffles, picks ids up to the question limit and stores them, so later
 * opens get the same order. getItem builds each page's fragment from those ids and keeps a
 * reference to it by position.
 */
package app.assessment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.models.Assessment;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.models.StringList2;

import java.util.ArrayList;
import java.util.Collections;

import app.config.OrganisationLevel;
import app.feature.AssessmentResultRepository2;

public final class QuestionPagerAdapter extends FragmentStatePagerAdapter {

    private OrganisationLevel level;
    private int count;
    private String featureId;
    private Assessment assessment;
    private QuestionList2 questions;
    private StringList2 questionIds;
    private ArrayList<AssessmentQuestionFragment> fragments = new ArrayList<AssessmentQuestionFragment>();
    private AssessmentResultRepository2 session;

    public QuestionPagerAdapter(FragmentManager fm, OrganisationLevel level, Context context, String featureId, Assessment assessment) {
        super(fm);
        this.level = level;
        this.featureId = featureId;
        this.assessment = assessment;
        questions = assessment.getQuestions();
        session = new AssessmentResultRepository2(context, featureId, level, assessment.getIdentity());
        questionIds = session.getQuestionIds();
        // getItem reads questionIds by position up to this count, so the id list is expected to
        // hold at least this many entries.
        count = assessment.getQuestionLimit();
        if (questionIds.isEmpty()) {
            if (assessment.isJumbleQuestions()) {
                questions = shuffle(questions);
            }
            questionIds = questions.getQuestionIds(count);
            session.submitQuestionIds(questionIds);
        }
    }

    private QuestionList2 shuffle(QuestionList2 questions) {
        // Collections.shuffle reorders the given list in place, and that same list is returned.
        Collections.shuffle(questions);
        return questions;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        AssessmentQuestionFragment fragment = new AssessmentQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("level", level.toJson());
        bundle.putString("assessment", assessment.toString());
        bundle.putString("question_id", questionIds.get(position));
        bundle.putString("feature_id", featureId);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        fragment.requestContent();
        // Pads with nulls so that set() can address the position; for example, position 2 on an
        // empty list adds three nulls first.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    /**
     * Returns null for a position filled only by padding, and throws for an index at or past the
     * list's end.
     */
    public AssessmentQuestionFragment getFragment(int idx) {
        return fragments.get(idx);
    }

}
