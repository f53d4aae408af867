/*
 * Holds JobField entries parsed in order from a JSON array and adds queries over them. The two
 * filters copy matching jobs into a fresh JobList2 and leave this list unchanged. The two
 * transition checks stop at the first match, and findById does a linear scan. The Object-typed
 * contains, indexOf, lastIndexOf and remove reject non-JobField arguments before forwarding to
 * ArrayList.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Iterator;

import app.json.JsonHelper;
import app.json.Json;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JobList2 extends ArrayList<JobField> {
    /**
     * Empty list; the filter methods use it as their result container.
     */
    public JobList2() {

    }

    public JobList2(JSONArray post) {
        Intrinsics.checkNotNullParameter(post,"post");
        int len = post.length();
        // Skipped for an empty array. Each element must yield a non-null object, or checkNotNull
        // throws and construction fails.
        if (len > 0) {
           int i = 0;
            do {
                int next;
                next = i + 1;
                JSONObject json = Json.INSTANCE.getObjectAt(post,i);
                Intrinsics.checkNotNull(json);
                JobField job = new JobField(json);
                add(job);
                i = next;
            } while (i < len);

        }

    }

    public boolean containsJob(JobField job) {
        return super.contains(job);
    }

    public boolean contains(Object obj) {
        if (obj instanceof JobField) {
            return containsJob((JobField)obj);
        } else {
            return false;
        }
    }

    /**
     * Keeps jobs that are visible to the customer and in jobState, in their original order. The
     * result shares the same JobField objects, so a change to a job shows in both lists.
     */
    public final JobList2 filterOpenJobs(JobStage jobState) {
        Intrinsics.checkNotNullParameter(jobState,"jobState");
        JobList2 openList =new JobList2();
        Iterator<JobField> jobItr = this.iterator();
        while (jobItr.hasNext()) {
            JobField job = jobItr.next();
            if (job.isVisibleToCustomer() && job.hasState(jobState)) {
                openList.add(job);
            }
        }

        return openList;
    }

    /**
     * Same scan as filterOpenJobs, with worker visibility as the test. A job visible to both sides
     * and in jobState appears in both results.
     */
    public final JobList2 filterClosedJobs(JobStage jobState) {

        Intrinsics.checkNotNullParameter(jobState,"jobState");

        JobList2 closeList =new JobList2();
        Iterator<JobField> itr = this.iterator();

        while (itr.hasNext()) {
            JobField job = itr.next();
            if (job.isVisibleToWorker() && job.hasState(jobState)) {
                closeList.add(job);
            }
        }

        return closeList;
    }

    /**
     * Returns the first job whose getId equals id, or null when none matches. areEqual uses equals
     * and also accepts a null getId without throwing.
     */
    public final JobField findById(String id) {
        JobField found = null;

        Intrinsics.checkNotNullParameter(id,"id");

        Iterator<JobField> jobListItr = this.iterator();

        while (jobListItr.hasNext()) {
            JobField job = jobListItr.next();
            if (Intrinsics.areEqual(job.getId(),id)) {
                found = job;
                break;
            }

        }

        return found;
    }

    public int count() {
        return super.size();
    }

    public int indexOf(Object obj) {
        if (obj instanceof JobField) {
            return indexOfJob((JobField)obj);
        } else {
            return -1;
        }
    }

    /**
     * True as soon as one customer-visible job has the transition; false for an empty list.
     */
    public final boolean hasOpenJobWithTransition(StateTransition jobTransition){
        Intrinsics.checkNotNullParameter(jobTransition,"jobTransition");
        Iterator<JobField> jobFieldIterator = this.iterator();

        boolean jobFound = false;

        while(jobFieldIterator.hasNext()){
            JobField job = jobFieldIterator.next();
            if(job.isVisibleToCustomer() && job.hasJobTransition(jobTransition)){
                jobFound = true;
                break;
            }
        }

        return jobFound;
    }

    /**
     * Same early-exit scan as hasOpenJobWithTransition, but gated on worker visibility.
     */
    public final boolean hasClosedJobWithTransition(StateTransition jobTransition){
        Intrinsics.checkNotNullParameter(jobTransition,"jobTransition");
        Iterator<JobField> jobFieldIterator = this.iterator();
        boolean jobFound = false;
        while(jobFieldIterator.hasNext()){
            JobField job = jobFieldIterator.next();
            if(job.isVisibleToWorker() && job.hasJobTransition(jobTransition)){
                jobFound = true;
                break;
            }
        }

        return jobFound;
    }
    public int lastIndexOf(Object obj) {
        if (obj instanceof JobField) {
            return lastIndexOfJob((JobField)obj);
        } else {
            return -1;
        }
    }

    public int indexOfJob(JobField job) {
        return super.indexOf(job);
    }

    public int lastIndexOfJob(JobField job) {
        return super.lastIndexOf(job);
    }

    public boolean removeJob(JobField job) {
        return super.remove(job);
    }

    public boolean remove(Object obj) {
        if (obj instanceof JobField) {
            return removeJob((JobField)obj);
        } else {
            return false;
        }
    }

    /**
     * size calls count, which calls super.size(). Routing count through size instead would recurse
     * without end.
     */
    public int size() {
        return count();
    }
}
