package io.aida.plato.models

/** A user's attempt at an assessment (its answers, start and end time): the stored Assessment2 under its other name. */
typealias AssessmentAttempt = Assessment2
