/*
 * Completes an author login. The returned JSON becomes an Account, which is saved in the author
 * store, and the saved account's id becomes the author identity that getStoredAuthor reads.
 */
package app.feature;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;
import io.aida.plato.models.Account;

import org.json.JSONObject;

public final class LoginCallback extends ApiResponseCallback {
  LoginCallback(ResultCallback<Account> callback, AuthorRepository repository, OrganisationLevel level) {
    super(level);
    this.callback = callback;
    this.repository = repository;
  }

  final ResultCallback<Account> callback;
  final AuthorRepository repository;

  @Override
  protected void onSuccess(String result) {
    JSONObject resultObj = JsonHelper.INSTANCE.parseObject(result);
    Account model = new Account(resultObj);
    // The save must come before the identity is set, because the id is taken from the stored
    // account.
    Account saved = AuthorRepository.getAuthorStore(repository).save(model.toString());
    PreferenceStore.instance.setAuthorIdentity(AuthorRepository.getContext(repository),
        saved.getId());
    // The caller receives the parsed account, not the stored copy.
    callback.onSuccess(model);
  }

  @Override
  protected void onError(int code, String message) {
    // A failed login sets nothing, so any previously stored author identity stays as it was.
    callback.onError(null);
  }
}
