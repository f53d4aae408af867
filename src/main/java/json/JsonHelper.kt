package json

/** The JSON helpers under the name part of the code imports them by. */
object JsonHelper : app.json.Json()
