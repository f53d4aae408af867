// The views of the layout oauth_login as Kotlin Android Extensions gave them to
// io.aida.plato.activities.login.active_directory.OpenLoginActivity (the compiler plugin is gone: see build-notes.md).
package kotlinx.android.synthetic.main.oauth_login

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

val Activity.buttonSkip: Button get() = findViewById(R.id.buttonSkip)
val Activity.buttonOAuthLogin: Button get() = findViewById(R.id.buttonOAuthLogin)
val Activity.btnLoginTab: Button get() = findViewById(R.id.btnLoginTab)
val Activity.loginLayout: View get() = findViewById(R.id.loginLayout)
val Activity.txtLoggingIn: TextView get() = findViewById(R.id.txtLoggingIn)
val Activity.login_container: View get() = findViewById(R.id.login_container)
