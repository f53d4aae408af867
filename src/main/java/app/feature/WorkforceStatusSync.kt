package app.feature

import android.content.Context
import app.config.OrganisationLevel
import io.aida.plato.models.JobModel

/**
 * The workforce feature's status sync, which the job rating screen builds for its feature (written here: the class
 * is missing; the screen keeps no reference to it and calls no member). The report selection loads the feature's
 * job configuration (its states and reports) through it: the one JobsConfigFeed keeps on the device.
 */
class WorkforceStatusSync(val context: Context, val featureId: String, val level: OrganisationLevel) {
    fun loadJobState(): JobModel = JobsConfigFeed(context, featureId, level).readAll()
}
