package app.json

/** The JSON helpers under the name most of the code imports them by. */
object JsonHelper : Json()
