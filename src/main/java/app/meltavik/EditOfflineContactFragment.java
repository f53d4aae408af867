package app.meltavik;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import app.feature.OfflineRepository;
import app.feature.ResultCallback;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import app.ui.base.BaseStarterFragment;
import app.util.StringUtils;
import app.util.ToastUtils;
import io.aida.plato.app.R;
import io.aida.plato.models.Attendee;

/**
 * Adds or edits an offline contact of the MeltaVik tab on the device (written from EditOfflineContactModalActivity,
 * which hosts it; the class was missing). Its arguments: "feature_id", "offline_contact" (the contact's JSON) and
 * "database_id" (-1 for a new one). Saving stores the contact in the feature's OfflineRepository (a new row, or
 * the same row again) and closes the screen; a contact without a first name is refused with a toast.
 */
public final class EditOfflineContactFragment extends BaseStarterFragment {
    private static final String[] FIELDS = {"first_name", "last_name", "email", "phone", "designation", "company"};
    private static final int[] INPUTS = {R.id.first_name_edit, R.id.last_name_edit, R.id.email_edit, R.id.phone_edit,
            R.id.designation_edit, R.id.company_edit};
    private OfflineRepository service;
    private Attendee contact;
    private int databaseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        service = new OfflineRepository(requireActivity(), arguments.getString("feature_id"), getLevel());
        contact = new Attendee(JsonHelper.INSTANCE.parseObject(arguments.getString("offline_contact")));
        databaseId = arguments.getInt("database_id", -1);
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.offline_contact_edit;
    }

    @Override
    protected void onViewInflated() {
        String[] values = {contact.getFirstName(), contact.getLastName(), contact.getEmail(), contact.getPhone(),
                contact.getDesignation(), contact.getCompany()};
        for (int i = 0; i < INPUTS.length; i++) {
            ((EditText) requireView().findViewById(INPUTS[i])).setText(values[i]);
        }
        ((TextView) requireView().findViewById(R.id.save_button)).setText(getLocaliser().translate("offline_contacts.labels.save"));
        showTooltipIfNeeded();
    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
        getThemer().styleButtons(Arrays.asList(requireView().findViewById(R.id.save_button)));
    }

    @Override
    protected void bindViews() {
        requireView().findViewById(R.id.save_button).setOnClickListener(v -> save());
    }

    private void save() {
        JsonObjectBuilder json = new JsonObjectBuilder().putString("item_id", contact.getDisplayText());
        for (int i = 0; i < INPUTS.length; i++) {
            json.putString(FIELDS[i], ((EditText) requireView().findViewById(INPUTS[i])).getText().toString().trim());
        }
        Attendee edited = new Attendee(json.build());
        // The list indexes its contacts by their name's first letter (LocationList3): a contact needs a first name.
        if (StringUtils.isEmpty(edited.getFirstName())) {
            ToastUtils.showErrorToast(getActivity(), getLocaliser().translate("profile.message.first_name_empty"));
            return;
        }
        if (databaseId >= 0) {
            service.saveItemAt(edited, databaseId, false);
        } else {
            service.saveItem(edited, new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onError(List<String> errors) {
                }
            });
        }
        requireActivity().finish();
    }
}
