package io.aida.plato.models

/** The sessions and events a user takes part in, in one list (the user profile's sessions card). */
class EventList2 : AgendaModel<Trackable>()
