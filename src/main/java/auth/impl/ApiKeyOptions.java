/*
 * Immutable holder for an API key that serves as the options type of an Api, with value equality
 * over the key and the inherited flag.
 */
package auth.impl;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

import common.ObjectUtils;

public final class ApiKeyOptions extends AuthOptions implements Api.ApiOptions.HasOptions {
    private final String apiKey;

    ApiKeyOptions(String str) {
        this.apiKey = Preconditions.checkNotEmpty(str, "A valid API key must be provided");
    }

    @Override
    public final AuthOptions copy() {
        try {
            return (ApiKeyOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    public final String getApiKey() {
        return this.apiKey;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Builds a fresh instance through ApiKeyBuilder rather than Object.clone, so no
        // CloneNotSupportedException is actually thrown here.
        return new ApiKeyBuilder(this.apiKey).build();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ApiKeyOptions)) {
            return false;
        }
        ApiKeyOptions apiKeyOptions = (ApiKeyOptions) obj;
        return ObjectUtils.equal(this.apiKey, apiKeyOptions.apiKey) && this.flag == apiKeyOptions.flag;
    }

    @Override
    public final int hashCode() {
        // flag false contributes 1 and true contributes 0, so a key hashing to 10 gives 11 or 10;
        // this stays consistent with equals.
        return ((flag ? 1 : 0) ^ 1) + ObjectUtils.hash(this.apiKey);
    }
}
