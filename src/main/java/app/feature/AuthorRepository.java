/*
 * Handles an author's login and organisation list against the server and keeps local copies of
 * both. login sends the credentials, and LoginCallback saves the returned account and records its
 * id in PreferenceStore. getStoredAuthor reads that identity back, so fetchOrganisations and
 * getOrganisations find an author only after a login has succeeded. fetchOrganisations downloads
 * the list, and OrganisationsCallback saves it in the organisation store, which getOrganisations
 * reads without a network call.
 */
package app.feature;

import android.content.Context;

import com.koushikdutta.async.future.Future;
import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import com.koushikdutta.ion.Response;
import app.repository.AuthorOrganisationsRepository;
import app.repository.AuthorStore;
import app.util.ApiRequestBuilder;
import io.aida.plato.models.Account;
import io.aida.plato.models.OrganisationList;

public final class AuthorRepository {
  private final Context context;
  private final OrganisationLevel level;
  private final AuthorStore authorStore;
  private final AuthorOrganisationsRepository organisationStore;

  public AuthorRepository(Context context, OrganisationLevel level) {
    this.context = context;
    this.level = level;
    authorStore = new AuthorStore(context);
    organisationStore = new AuthorOrganisationsRepository(context);
  }

  // Accessors used by the response callbacks.
  public static final AuthorOrganisationsRepository getOrganisationStore(AuthorRepository repository) {
    return repository.organisationStore;
  }

  public static final AuthorStore getAuthorStore(AuthorRepository repository) {
    return repository.authorStore;
  }

  public static final Context getContext(AuthorRepository repository) {
    return repository.context;
  }

  private final Account loadAuthor(String identity) {
    return authorStore.findById(identity);
  }

  /**
   * When no author is stored, no request is made and the caller gets onError(null) at once.
   */
  public final void fetchOrganisations(final ResultCallback<OrganisationList> callback) {
    final Account user = getStoredAuthor();
    if (user == null) {
      callback.onError(null);
      return;
    }

    // Example: for author id 42 the URL is the base URL followed by
    // /authors/42/organisations.json.
    String url = String.format("%s/authors/%s/organisations.json",
        AppConfig.instance.getBaseUrl(), user.getId());

    Future<Response<String>> call = ApiRequestBuilder.create(context.getApplicationContext(), level, user)
        .download(url)
        .asString().withResponse();

    call.setCallback(new OrganisationsCallback(callback, AuthorRepository.this, user, level));
  }

  /**
   * Returns an empty list rather than null when no author is stored. Otherwise it reads the cached
   * organisations for that author's id and makes no network call.
   */
  public final OrganisationList getOrganisations() {
    final Account user = getStoredAuthor();
    if (user == null) {
      return new OrganisationList();
    }
    return organisationStore.loadOrganisations(user.getId());
  }

  /**
   * Returns null when no author identity has been saved, which is the state before the first
   * successful login.
   */
  public final Account getStoredAuthor() {
    String identity = PreferenceStore.instance.getAuthorIdentity(context);
    if (identity != null) {
      return loadAuthor(identity);
    }
    return null;
  }

  /**
   * The request carries no user because nobody is signed in yet. LoginCallback stores the result
   * and sets the author identity that getStoredAuthor depends on.
   */
  public final void login(String email, String password, ResultCallback<Account> callback) {
    String url = String.format("%s/authors/auth.json", AppConfig.instance.getBaseUrl());

    Future<Response<String>> call = ApiRequestBuilder.create(context.getApplicationContext(), level, null)
        .download(url)
        .setBodyParameter("email", email)
        .setBodyParameter("password", password)
        .asString().withResponse();

    call.setCallback(new LoginCallback(callback, AuthorRepository.this, level));
  }
}
