/*
 * Fragment listing the attendees of the organisation's Connect feature, with loading and display
 * handed to a LoungeAttendeesPresenter. onCreate finds the Connect feature in the cached
 * organisation and builds a ConnectRepository for that feature's id. bindViews depends on both: it
 * passes them to a new presenter together with the view, theme, localiser, user service and a
 * shared users LiveData, and starts the load. Choosing a user opens a ProfileDialog that carries
 * the level and the user's string form. The refresh, cleanup, shown/hidden and loading hooks do
 * nothing here.
 */
package app.lounge;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import app.dordario.LoungeAttendeesPresenter;

import app.feature.ConnectRepository;
import app.feature.OrganisationRepository;
import app.feature.UserService;

import app.util.LevelBundleKt;

import io.aida.plato.models.Feature;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import profile.dialog.ProfileDialog;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.events2.RefreshAction;

public final class LoungeAttendeesFragment extends BaseStarterFragment {

    private LoungeAttendeesPresenter attendeesPresenter;

    /**
     * This is the Connect feature, set in onCreate; bindViews requires it to be non-null.
     */
    private Feature event;

    /**
     * Set in onCreate. If bindViews runs before it is set, the property throws an
     * uninitialised-access error.
     */
    private ConnectRepository connectService;

    /**
     * Created only in the constructor, so every presenter built by bindViews shares this same
     * LiveData instance.
     */
    private MutableLiveData<List<User2>> usersLiveData;

    public LoungeAttendeesFragment() {
        super();
        this.usersLiveData = new MutableLiveData<>();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.lannelix_lounge_attendees;
    }

    @Override
    protected void bindViews() {
        FragmentActivity context = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(context, "requireActivity()");
        OrganisationLevel level = this.getLevel();
        View view = this.requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        ThemeHelper themer = this.getThemer();
        StringResolver localiser = this.getLocaliser();
        UserService userService = this.getUserService();
        // onCreate must have run before this point, because both connectService and event are set
        // there.
        ConnectRepository service = this.connectService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectService");
            throw null;
        }
        Feature feature = this.event;
        Intrinsics.checkNotNull(feature);
        // Each bind builds a new presenter, replaces the previous one and starts loading
        // immediately.
        this.attendeesPresenter = new LoungeAttendeesPresenter(context, this, level, view, themer, localiser, userService, service, feature, this.usersLiveData);
        this.attendeesPresenter.load();
        this.showTooltipIfNeeded();
    }

    /**
     * Does nothing while the fragment has no activity.
     */
    public void showUserDetails(User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        FragmentActivity dialogActivity = this.getActivity();
        if (dialogActivity != null) {
            FragmentManager fragmentManager = dialogActivity.getSupportFragmentManager();
            if (fragmentManager != null)
            {
                ProfileDialog profileDialog = new ProfileDialog();
                Bundle bundle = new Bundle();
                LevelBundleKt.putLevel(bundle, this.getLevel());
                // The dialog receives the user only as its toString text under the "user" key,
                // together with the level.
                bundle.putString("user", user.toString());
                profileDialog.setArguments(bundle);
                profileDialog.setup();
                // The user id is the fragment tag, so each dialog is tagged by the user it shows.
                profileDialog.show(fragmentManager, user.getId());
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        FragmentActivity context = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(context, "requireActivity()");
        OrganisationLevel level = this.getLevel();
        // If the cached organisation has no feature of type Connect, event is null and the check
        // below throws.
        this.event = new OrganisationRepository(context, level).getCachedOrganisation().getFeatureByType("Connect");
        FragmentActivity serviceActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(serviceActivity, "requireActivity()");
        Feature feature = this.event;
        Intrinsics.checkNotNull(feature);
        // The feature id scopes the ConnectRepository to this Connect feature; a null id throws.
        String id = feature.getId();
        Intrinsics.checkNotNull(id);
        OrganisationLevel serviceLevel = this.getLevel();
        this.connectService = new ConnectRepository(serviceActivity, id, serviceLevel);
        FragmentActivity repositoryActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(repositoryActivity, "requireActivity()");
        OrganisationLevel repositoryLevel = this.getLevel();
        new OrganisationRepository(repositoryActivity, repositoryLevel);
    }

    /**
     * Refresh actions are ignored; the list changes only through the load started in bindViews.
     */
    @Override
    public void refresh(RefreshAction action) {
    }

    @Override
    public void cleanUp() {
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }
}
