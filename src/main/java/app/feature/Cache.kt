/*
 * Keeps Network values in a string-keyed map behind one lazily created shared instance reached
 * through getInstance.
 */
package app.feature

import io.aida.plato.models.Network
import java.util.HashMap

class Cache {

    private val values: HashMap<String, Any>

    init {
        this.values = HashMap()
    }

    fun get(key: String): Any? {
        return values[key]
    }

    /**
     * A null network is skipped, leaving any earlier entry for the key in place.
     */
    fun put(key: String, network: Network?) {
        network?.let {
            values[key] = it
        }
    }

    companion object {

        private var instance: Cache? = null
        private val lock = Object()

        fun getInstance(): Cache {
            if (instance == null) {
                synchronized(lock) {
                    instance = instance ?: Cache()
                }
            }
            return instance!!
        }
    }
}
