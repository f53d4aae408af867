package auth.impl;

import com.google.android.gms.common.internal.k_2;

public final class ApiKeyBuilder {
    private String apiKey;

    /**
     * Each build() creates a new ApiKeyOptions from this same key.
     */
    public ApiKeyBuilder(String str) {
        this.apiKey = k_2.g(str);
    }

    public final ApiKeyOptions build() {
        return new ApiKeyOptions(this.apiKey);
    }
}
