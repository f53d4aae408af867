/*
 * Syncs the "assessments" resource for one feature and organisation level, using an
 * AssessmentsRepository built from the same context, feature id and level as its local store.
 */
package app.feature;

import android.content.Context;

import app.repository.AssessmentsRepository;

import app.sync.SyncRepository;

import io.aida.plato.models.IdentityList2;

import app.config.OrganisationLevel;

public final class AssessmentRepository extends SyncRepository<IdentityList2> {
    public AssessmentRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new AssessmentsRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "assessments";
    }
}
