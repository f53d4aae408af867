package app.util

import android.os.Bundle
import app.config.OrganisationLevel

/** The level-in-bundle helper under the name the social tabs use (BundleUtils.putLevel): hands on to LevelBundleKt. */
object BundleUtils {
    fun putLevel(bundle: Bundle, level: OrganisationLevel) = LevelBundleKt.putLevel(bundle, level)
}
