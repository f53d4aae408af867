package app.config

import org.json.JSONArray

/**
 * The array's values as strings, in order (UserService reads the server's error messages with it).
 */
fun JSONArray.toStringList(): List<String> = (0 until length()).map { getString(it) }
