/*
 * A list of job stages parsed from JSON and sorted by their natural order, with lookups for the
 * default stage and its current transition. findActive picks the first stage in list order whose
 * isDefault is true. getActiveJobTransition asks that stage for its current transition. The
 * initial-state and create-transition getters return the same results under other names, and the
 * remaining wrappers delegate to ArrayList.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransitionList2 extends ArrayList<JobStage> {
    public TransitionList2() {
    }

    public boolean containsTransition(JobStage transition) {
        return super.contains(transition);
    }

    /**
     * Returns null when the list is empty or no stage is the default. When several stages are
     * defaults, the earliest in list order wins, which after the constructor's sort means the
     * lowest in JobStage's ordering.
     */
    public final JobStage findActive() {
        Iterator iterator = ((Iterable)this).iterator();

        JobStage result;
        while(true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                JobStage it = (JobStage)element;
                if (!it.isDefault()) {
                    continue;
                }

                result = (JobStage)element;
                break;
            }

            result = null;
            break;
        }

        return result;
    }

    /**
     * Returns null when there is no default stage; otherwise returns the result of that stage's
     * findCurrentTransition.
     */
    public final StateTransition getActiveJobTransition() {
        StateTransition result;
        JobStage active=this.findActive();
        if(active==null) {
            result=null;
        } else {
            result = active.findCurrentTransition();
        }
        return result;
    }

    /** The state a new job starts in (the default one), under the name the customer's screen uses. */
    public final JobStage getInitialState() {
        return findActive();
    }

    /** The transition that creates a job (the default state's), under the name the customer's screen uses. */
    public final StateTransition getCreateTransition() {
        return getActiveJobTransition();
    }

    public int count() {
        return super.size();
    }

    public int indexOfTransition(JobStage transition) {
        return super.indexOf(transition);
    }

    public int lastIndexOfTransition(JobStage transition) {
        return super.lastIndexOf(transition);
    }

    public boolean removeTransition(JobStage transition) {
        return super.remove(transition);
    }

    public TransitionList2(JSONArray post) {
        super();
        int length = post.length();
        if (length > 0) {
            int i = 0;

            while(true) {
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, i);
                ++i;
                JobStage stage = new JobStage(Objects.requireNonNull(item));
                this.add(stage);
                if (i >= length) {
                    break;
                }
            }
        }

        // Sorting after parsing decides which default stage findActive meets first.
        Collections.sort((List)this);
    }

}
