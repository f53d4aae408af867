/*
 * Handles the result of a profile save for a ProfileEditFragment: it updates that fragment's UI,
 * then passes the outcome on to the wrapped ResultCallback. Both outcomes act only while the
 * fragment still has an activity and a view, and both hide its overlay. On success it shows a
 * toast, then one second later either finishes the post-login flow or posts an event and goes
 * back. On error it re-enables the profile image and shows a snackbar.
 */
package io.aida.plato.activities.profile

import android.os.Handler
import android.view.View

import app.feature.Callback
import app.feature.ResultCallback
import app.config.PreferenceStore
import app.launch.LaunchRouter
import app.likes.ItemTypePair
import app.util.ToastUtils

import com.google.android.material.snackbar.Snackbar

import de.greenrobot.event.EventBus

import io.aida.plato.models.ProfileEntity
import io.aida.plato.models.User2

import io.sentry.Sentry

class EditProfileCallback(private val fragment: ProfileEditFragment, private val callback: ResultCallback<Any>) : ResultCallback<User2>() {

    override fun onError(errors: List<String>?) {
        fragment.apply {
            // Checks that the fragment is still attached, since requireView below would throw if
            // it were not. When detached, the wrapped callback is not told anything.
            if (activity != null && view != null) {
                overlay!!.visibility = View.GONE
                // Makes the image enabled and fully opaque again so the user can retry.
                profileImageView.isEnabled = true
                profileImageView.alpha = 1f

                val snack = Snackbar.make(requireView(), localizer.getString("edit_profile.message.error"), Snackbar.LENGTH_LONG)
                snack.show()
                callback.onError(null)
            }
        }
    }
    override fun onSuccess(data: User2) {
        fragment.apply() {
            if (activity != null && view != null) {
                overlay!!.visibility = View.GONE
                ToastUtils.showInfoToast(activity, localizer.getString("edit_profile.message.success"))
                if (isPostLogin) {
                    // Runs 1000 ms later on the thread that created this Handler, and the fragment
                    // may be detached by then, so finishAfterUpdate checks again.
                    Handler().postDelayed({ finishAfterUpdate(fragment) }, 1000)
                } else {
                    // Posts an ItemTypePair on the default EventBus before going back, with an
                    // empty first value and the profile entity's default name.
                    EventBus.getDefault().post(ItemTypePair("", ProfileEntity.getDefaultName()))
                    Handler().postDelayed({ goBackDelayed(fragment)},1000)
                }
                // The wrapped callback is told right away, before the delayed navigation has run.
                callback.onSuccess(true)
            }
        }

    }

    private fun finishAfterUpdate(fragment: ProfileEditFragment) {
        // requireActivity can still throw IllegalStateException here, and that is reported to
        // Sentry instead of crashing.
        if (fragment.activity != null) {
            try {
                fragment.apply() {
                    // Clears the should-complete-profile flag before routing to the main action
                    // and closing this activity.
                    PreferenceStore.setShouldCompleteProfile(requireActivity(), appComponent, false)
                    val launchRouter = LaunchRouter.instance
                    launchRouter.navigate(launchRouter.mainAction, requireActivity(), appComponent)
                    requireActivity().finish()
                }
            } catch (e: IllegalStateException) {
                Sentry.captureException(e)
            }
        }
    }

    private fun goBackDelayed(fragment: ProfileEditFragment) {
        if (fragment.activity != null) {
            try {
                fragment.apply() {
                    requireActivity().onBackPressed()
                }
            } catch (e: IllegalStateException) {
                Sentry.captureException(e)
            }
        }
    }
}
