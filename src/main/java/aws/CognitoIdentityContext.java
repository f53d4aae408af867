package aws;

import android.content.Context;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

import app.config.OrganisationLevel;
import app.feature.UserService;
import io.aida.plato.models.IdentityToken;

/**
 * Cognito identity for the signed-in user, authenticated by the app's own server: the server
 * (GET users/{id}/cognito_identity) hands out the identity id and an OpenID token, which the
 * credentials provider trades for temporary AWS credentials (S3 uploads).
 */
public final class CognitoIdentityContext extends AWSAbstractCognitoDeveloperIdentityProvider {
    private final Context context;
    private final OrganisationLevel level;

    public CognitoIdentityContext(Context context, OrganisationLevel level, String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
        this.context = context.getApplicationContext();
        this.level = level;
    }

    /** The OpenID token comes from Cognito itself (GetOpenIdTokenForDeveloperIdentity on the server). */
    @Override
    public String getProviderName() {
        return "cognito-identity.amazonaws.com";
    }

    @Override
    public String getIdentityId() {
        if (identityId == null) {
            refresh();
        }
        return identityId;
    }

    /** Blocks on the server call; runs on the credentials provider's worker thread. */
    @Override
    public String refresh() {
        IdentityToken identity;
        try {
            identity = new UserService(context, level).fetchCognitoIdentity();
        } catch (Exception e) {
            throw new IllegalStateException("Cognito identity request failed", e);
        }
        if (identity == null) {
            throw new IllegalStateException("No Cognito identity for the current user");
        }
        update(identity.getIdentityId(), identity.getToken());
        return identity.getToken();
    }
}
