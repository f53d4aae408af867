package app.pair

import io.aida.plato.models.User2

/** Two speakers shown on one card of the event home (either may be missing). */
class ModelPair {
    var first: User2? = null
    var second: User2? = null
}
