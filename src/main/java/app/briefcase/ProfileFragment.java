/*
 * Builds the briefcase list. showBriefcase takes the current user and the cached organisation,
 * reads the feature's flags, and appends one extra group whose fields are action rows; each row is
 * a JSON object whose negative data_type comes from ActionTypes. The groups go to
 * BriefcaseAdapter, which also feeds a StickyHeaderDecoration for the section headers. The
 * fragment listens on EventBus while its view exists and rebuilds the whole list when an
 * ItemTypePair for the profile type arrives.
 */
package app.briefcase;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import de.greenrobot.event.EventBus;

import app.config.AppConfig;
import app.feature.OrganisationRepository;
import app.likes.ItemTypePair;
import app.ui.base.BaseStarterFragment;

import io.aida.plato.models.Feature;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.ProfileEntity;
import io.aida.plato.models.ProfileField2;
import io.aida.plato.models.SectionList2;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The briefcase (Profile and ContainerProfile tabs): the signed-in user's name, the profile field groups the user has
 * filled in, then the action rows (edit profile, QR code, sessions, activity log, badges, settings, language where the
 * organisation offers more than one, terms, privacy, the exit to the container in an event's briefcase, sign out) that
 * BriefcaseAdapter shows and opens. The feature's config (FeatureFlags) hides the activity log and the
 * sessions row. A badge assigned on the list (ItemTypePair of the profile type) shows the user again.
 */
public final class ProfileFragment extends BaseStarterFragment {
    /** The action rows' data types: negative, so that ProfileField2.getFieldsForUser keeps them for every user. */
    public static final ActionTypes actionTypes = new ActionTypes();

    private RecyclerView list;
    private TextView name;
    /**
     * Kept so each rebuild can remove the previous decoration before adding one for the new
     * adapter.
     */
    private StickyHeaderDecoration decoration;

    /**
     * Each getter returns a distinct negative value from -1 to -12, which addAction stores as a
     * row's data_type.
     */
    public static final class ActionTypes {
        public int getEditType() { return -1; }
        public int getTicketsType() { return -2; }
        public int getMySessionsType() { return -3; }
        public int getActivityLogType() { return -4; }
        public int getPickBadgeType() { return -5; }
        public int getAppointmentCreditsType() { return -6; }
        public int getSettingsType() { return -7; }
        public int getChangeLanguageType() { return -8; }
        public int getTermsOfServiceType() { return -9; }
        public int getPrivacyPolicyType() { return -10; }
        public int getExitToContainerType() { return -11; }
        public int getSignOutType() { return -12; }
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.my_briefcase;
    }

    @Override
    public void initViews() {
        View view = requireView();
        list = view.findViewById(R.id.list);
        name = view.findViewById(R.id.name);
        list.setLayoutManager(new LinearLayoutManager(requireActivity()));
    }

    @Override
    public void applyTheme() {
        getThemer().styleSecondaryWithText(requireView(), Arrays.asList(name), new ArrayList<TextView>());
    }

    @Override
    protected void bindViews() {
        // Registering here pairs with unregistering in onDestroyView, so events only arrive while
        // the view exists.
        EventBus.getDefault().register(this);
        showBriefcase();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers ItemTypePair here through the onEvent method name. Events for other types,
     * and events after the view is gone, are ignored.
     */
    public void onEvent(ItemTypePair event) {
        if (ProfileEntity.companion.getTitle2().equals(event.getType()) && isReady()) {
            showBriefcase();
        }
    }

    private void showBriefcase() {
        User2 user = getUserService().currentUser();
        // Without a signed-in user nothing is rebuilt, and the list keeps what it showed before.
        if (user == null) {
            return;
        }
        Organisation organisation = new OrganisationRepository(requireActivity(), getLevel()).getCachedOrganisation();
        // The feature comes from the "feature_id" argument; if the organisation has no such
        // feature, the flags are built from null.
        Feature feature = organisation.getFeatures().findById(requireArguments().getString("feature_id"));
        FeatureFlags flags = new FeatureFlags(feature == null ? null : feature.getConfig());
        name.setText(user.getFullName());

        // Row order follows the order of the addAction calls below. Edit, settings, terms, privacy
        // and sign out are added in every case.
        SectionList2 groups = new SectionList2(organisation.getFieldGroupsForUser(user));
        JSONArray actions = new JSONArray();
        addAction(actions, actionTypes.getEditType(), "profile.labels.edit_profile");
        // The QR code row appears only for a user with at least one ticket, and the badges row
        // below only for a user with at least one badge.
        if (user.getTickets().size() > 0) {
            addAction(actions, actionTypes.getTicketsType(), "profile.labels.my_qr_code");
        }
        if (flags.isCalendarShown()) {
            addAction(actions, actionTypes.getMySessionsType(), "profile.labels.my_sessions");
        }
        if (flags.isActivityLogShown()) {
            addAction(actions, actionTypes.getActivityLogType(), "profile.labels.activity_log");
        }
        if (user.getBadges().size() > 0) {
            addAction(actions, actionTypes.getPickBadgeType(), "profile.labels.badges");
        }
        addAction(actions, actionTypes.getSettingsType(), "profile.labels.settings");
        if (organisation.hasAppConfigs()) {
            addAction(actions, actionTypes.getChangeLanguageType(), "profile.labels.change_language");
        }
        addAction(actions, actionTypes.getTermsOfServiceType(), "profile.labels.terms_of_service");
        addAction(actions, actionTypes.getPrivacyPolicyType(), "profile.labels.privacy_policy");
        // The exit row appears only when this briefcase is on a level other than the app's default
        // level.
        if (!getLevel().equals(AppConfig.getDefaultLevel())) {
            addAction(actions, actionTypes.getExitToContainerType(), "profile.labels.exit_to_container");
        }
        addAction(actions, actionTypes.getSignOutType(), "profile.labels.sign_out");
        try {
            // The actions become one more group, added after the user's field groups, with kind 1
            // and the rows as its additional_user_fields.
            groups.add(new ProfileField2(new JSONObject().put("id", "briefcase").put("name", getLocaliser().getString("profile.labels.briefcase"))
                    .put("kind", 1).put("additional_user_fields", actions)));
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so the screen fails instead of showing a
            // briefcase without its actions.
            throw new IllegalStateException(e);
        }

        BriefcaseAdapter adapter = new BriefcaseAdapter(requireActivity(), groups, getLevel(), getThemer(), getLocaliser(), user, this);
        // Without removing the old decoration, each rebuild triggered by an event would stack
        // another set of sticky headers.
        if (decoration != null) {
            list.removeItemDecoration(decoration);
        }
        decoration = new StickyHeaderDecoration(adapter);
        list.addItemDecoration(decoration);
        list.setAdapter(adapter);
        showTooltipIfNeeded();
    }

    private void addAction(JSONArray actions, int type, String key) {
        try {
            // id is the localisation key, name is its localised text, and data_type is the
            // ActionTypes value.
            actions.put(new JSONObject().put("id", key).put("name", getLocaliser().getString(key)).put("data_type", type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
