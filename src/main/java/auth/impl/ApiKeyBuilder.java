/*
 * Checks that an API key is non-empty, then wraps it in a new ApiKeyOptions on build.
 */
package auth.impl;

import com.google.android.gms.common.internal.Preconditions;

public final class ApiKeyBuilder {
    private String apiKey;

    public ApiKeyBuilder(String str) {
        this.apiKey = Preconditions.checkNotEmpty(str);
    }

    public final ApiKeyOptions build() {
        return new ApiKeyOptions(this.apiKey);
    }
}
