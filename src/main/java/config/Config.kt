package config

import android.content.Context
import app.config.AppConfig
import app.config.OrganisationLevel
import java.util.Locale

/** The app configuration under the name the poll screens import: the locale of a level. */
object Config {
    fun getLocale(context: Context, level: OrganisationLevel): Locale = AppConfig.getLocale(context, level)
}
