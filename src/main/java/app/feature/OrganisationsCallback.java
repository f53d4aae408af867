/*
 * Completes an organisation fetch. It saves the raw response under the author's id and gives the
 * caller the list the store returns, so the cached copy and the delivered result match.
 */
package app.feature;

import app.config.OrganisationLevel;
import app.util.ApiResponseCallback;
import io.aida.plato.models.Account;
import io.aida.plato.models.OrganisationList;

public final class OrganisationsCallback extends ApiResponseCallback {
  OrganisationsCallback(ResultCallback<OrganisationList> callback,
                        AuthorRepository repository, Account user, OrganisationLevel level) {
    super(level);
    this.callback = callback;
    this.repository = repository;
    this.user = user;
  }

  final ResultCallback<OrganisationList> callback;
  final AuthorRepository repository;
  final Account user;

  @Override
  protected void onSuccess(String result) {
    // The store turns the raw body into the returned list, and getOrganisations later reads this
    // same entry without a network call.
    OrganisationList model = AuthorRepository.getOrganisationStore(repository)
        .saveOrganisations(user.getId(), result);
    callback.onSuccess(model);
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
