/*
 * Syncs the attendee's contacts through the feature-sync base and adds two direct requests:
 * exporting leads and searching contacts. Both direct calls need the remote's current user and
 * build a URL under the my_contacts path. Each hands the response to a callback class that reports
 * either a result or onError(null).
 */
package app.feature;

import android.content.Context;

import com.koushikdutta.async.future.Future;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import com.koushikdutta.ion.Response;
import app.repository.MyContactRepository;
import app.sync.FeatureRepository;
import app.util.ApiRequestBuilder;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserNote;

public final class ContactsFeature extends FeatureRepository<UserNote> {
  public ContactsFeature(Context context, String featureId, OrganisationLevel level) {
    super(context, featureId, level,
        new MyContactRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), true);
  }

  @Override
  public String endpointFor(String itemId) {
    // All items share one my_contacts URL, and the item id is not used.
    return getLevel().featureJsonUrl(getFeatureId(), "my_contacts");
  }

  /**
   * Reports only success or failure: on success the callback gets true, and the response body is
   * discarded.
   */
  public final void exportLeads(final Callback<Boolean> callback) {
    User2 user = getRemote().currentUser();
    // With no signed-in user no request is sent, and the caller gets onError(null) immediately.
    if (user == null) {
      callback.onError(null);
      return;
    }

    String url = getLevel().featureJsonUrl(getFeatureId(), "my_contacts/export_leads");
    Future<Response<String>> call = ApiRequestBuilder.create(getContext(), getLevel(), user)
        .download(url)
        .asString().withResponse();

    call.setCallback(new ExportLeadsCallback(callback, getLevel()));
  }

  public final void searchContacts(String query, final Callback<User2> callback) {
    User2 user = getRemote().currentUser();
    if (user == null) {
      callback.onError(null);
      return;
    }

    String url = getLevel().featureJsonUrl(getFeatureId(), "my_contacts/search");
    // The search text is sent as the q query, and the response is parsed into a single User2, not
    // a list.
    Future<Response<String>> call = ApiRequestBuilder.create(getContext(), getLevel(), user)
        .download(url)
        .addQuery("q", query)
        .asString().withResponse();

    call.setCallback(new SearchContactsCallback(callback, getLevel()));
  }
}
