package io.aida.plato.models

/** The sessions and events a user takes part in, in one list (P10: the user profile's sessions card). */
class EventList2 : AgendaModel<Trackable>()
