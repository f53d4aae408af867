/*
 * Supplies a ViewPager with one QuizQuestionFragment for each question of a challenge task. Each
 * fragment gets the level, task, challenge, question id, feature id and position as arguments, and
 * parses them itself. Every fragment the adapter makes is also kept at its position, so the host
 * can reach a page later through getFragment.
 */
package quiz;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.config.OrganisationLevel;

import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import java.util.ArrayList;

public final class QuizPagerAdapter extends FragmentStatePagerAdapter {

    private final app.config.OrganisationLevel level;
    private final String featureId;
    private final Challenge challenge;
    private final ChallengeTask challengeTask;
    /**
     * Indexed by page position. It can hold null for positions the pager has not asked for yet.
     */
    private final ArrayList fragments = new ArrayList();

    private final int questionCount;

    public QuizPagerAdapter(FragmentManager fm, OrganisationLevel level, Context context, String featureId, Challenge challenge, ChallengeTask challengeTask) {
        super(fm);
        this.level = level;
        this.featureId = featureId;
        this.challenge = challenge;
        this.challengeTask = challengeTask;

        this.challengeTask.getQuestions();
        // The page count is read once here, so later changes to the task's questions do not change
        // it.
        questionCount = challengeTask.getQuestionCount();
    }

    @Override
    public int getCount() {
        return questionCount;
    }

    @Override
    public Fragment getItem(int position) {
        QuizQuestionFragment fragment = new QuizQuestionFragment();
        Bundle extras = new Bundle();
        // Task and challenge are passed as JSON strings that the fragment parses in onCreate. The
        // question is named by id, taken from the task's question list at this position.
        extras.putString("level", level.toJson());
        extras.putString("challenge_task", challengeTask.toString());
        extras.putString("challenge", challenge.toString());
        extras.putString("question_id", challengeTask.getQuestions().get(position).getId());
        extras.putString("feature_id", featureId);
        extras.putInt("position", position);
        fragment.setArguments(extras);
        fragment.requestContent();
        // Each page is stored at its own position, and any gaps before it hold null.
        // getFragment reads from this list by the same index.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        this.fragments.set(position, fragment);
        return fragment;
    }

    /**
     * Returns null for a gap and throws for an index past the list. For example, after pages 0 and
     * 2 are made, the list is [f0, null, f2], so getFragment(1) is null and getFragment(3) throws.
     */
    public QuizQuestionFragment getFragment(int index) {
        return (QuizQuestionFragment) fragments.get(index);
    }
}
