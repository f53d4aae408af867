@file:JvmName("LevelBundle")

package app.util

import android.os.Bundle
import app.config.OrganisationLevel

/** Stores the level's JSON form under "level" (see LevelBundleKt.putLevel). */
fun Bundle.putLevel(level: OrganisationLevel) = LevelBundleKt.putLevel(this, level)

@JvmName("putLevelInto")
fun putLevel(bundle: Bundle, level: OrganisationLevel) = LevelBundleKt.putLevel(bundle, level)
