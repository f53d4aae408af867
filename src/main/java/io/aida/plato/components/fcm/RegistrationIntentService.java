/*
 * Fetches the Firebase instance-id token in the background and stores it through TokenStore for
 * the app's default level. Callers start it with enqueueWork; onHandleWork requests the instance
 * id, and handleTokenTask saves the token once the task completes successfully.
 */
package io.aida.plato.components.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.config.AppConfig;
import app.config.PreferenceStore;

import push.TokenStore;

public class RegistrationIntentService extends JobIntentService {
    public static void enqueueWork(Context context, Intent intent) {
        // Job id 1000 identifies this work; JobIntentService expects the same id for every enqueue
        // of this class.
        JobIntentService.enqueueWork(context, RegistrationIntentService.class, 1000, intent);
    }

    private void handleTokenTask(Task<InstanceIdResult> task) {
        // No token is saved when the task did not succeed.
        if (!task.isSuccessful()) {
            return;
        }
        saveToken(task.getResult().getToken());
    }

    private void saveToken(String token) {
        TokenStore.saveToken(this, AppConfig.getDefaultLevel(), token);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // Locks on an interned string literal, and the lock covers only registering the
            // listener, not the asynchronous completion.
            synchronized ("RegIntentService") {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> handleTokenTask(task));
            }
        } catch (Exception e) {
            // If requesting the instance id throws, the push token is marked as not sent.
            PreferenceStore.instance.setPushTokenSent(this, false);
        }
    }
}
