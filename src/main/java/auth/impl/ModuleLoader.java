/*
 * Works out which auth module clients can be built and creates them, running as a Callable on an
 * executor. The first call looks up the module version and source and caches both in ModuleState,
 * and later calls reuse those values. A local-module client is built when the version is nonzero,
 * a remote one when the source is nonzero, and both go into ModuleClients with a ModuleInfo.
 */
package auth.impl;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.Collections;
import java.util.concurrent.Callable;

final class ModuleLoader implements Callable {

        private final ApiKeyOptions options;

        private final Context context;

        public ModuleLoader(ApiKeyOptions options, Context context) {
                this.options = options;
                this.context = context;
        }

        private final com.google.android.gms.common.api.GoogleApi<ApiKeyOptions> createClient(boolean useLocalModule, Context ctx) {
                try {
                        // Each client gets its own copy of the options, so setting useLocalModule
                        // for one client never changes the shared options or the other client.
                        ApiKeyOptions optionsCopy = (ApiKeyOptions)this.options.clone();
                        optionsCopy.useLocalModule = useLocalModule;
                        return new ModuleClientBuilder<>(ctx, FirebaseAuthModule.API, optionsCopy, new d9.ClientFactory());
                } catch (Throwable thrown) {
                        // Rethrows any failure as it is, checked ones included, without wrapping.
                        throw sneakyThrow(thrown);
                }
        }

        @Override
        public final Object call() throws Exception {
                com.google.android.gms.common.api.GoogleApi localClient = null;
                com.google.android.gms.common.api.GoogleApi remoteClient = null;
                if (ModuleState.moduleSource == -1 || ModuleState.moduleVersion == -1) {
                        int moduleVersion = DynamiteModule.a(this.context, "com.google.firebase.auth");
                        int moduleSource;
                        // A version of 0 sets the source to 1 without checking Play services, so
                        // only the remote client is built. Otherwise, availability codes 0 and 2
                        // lead to the firebase_auth lookup, and any other code gives source 0, so
                        // only the local client is built.
                        if (moduleVersion == 0) {
                                moduleSource = 1;
                        } else {
                                int availability = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this.context, 12451000);
                                moduleSource = availability != 0 && availability != 2 ? 0 : DynamiteModule.c(this.context, "com.google.android.gms.firebase_auth");
                        }

                        ModuleState.moduleSource = moduleSource;
                        ModuleState.moduleVersion = moduleVersion;
                }

                if (ModuleState.moduleVersion != 0) {
                        localClient = this.createClient(true, this.context);
                }

                if (ModuleState.moduleSource != 0) {
                        remoteClient = this.createClient(false, this.context);
                }

                ModuleInfo info = new ModuleInfo(ModuleState.moduleSource, ModuleState.moduleVersion, Collections.emptyMap());
                return new ModuleClients<>(remoteClient, localClient, info);
        }

        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
        }
}
