/*
 * Callback for note saves that ignores both success and errors.
 */
package io.aida.plato.activities.agenda

import stores.Callback

class NoteSaveCallback : Callback<String>(){
    override fun onSuccess(data: String) {

    }

    override fun onError(errors: MutableList<String>?) {

    }
}
