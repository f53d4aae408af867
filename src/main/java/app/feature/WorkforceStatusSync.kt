package app.feature

import android.content.Context
import app.config.OrganisationLevel

/**
 * The workforce feature's status sync, which the job rating screen builds for its feature (written here: the class
 * is missing; the screen keeps no reference to it and calls no member).
 */
class WorkforceStatusSync(val context: Context, val featureId: String, val level: OrganisationLevel)
