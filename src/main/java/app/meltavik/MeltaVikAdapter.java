/*
 * Shows offline contacts in a RecyclerView, sorted by full name ignoring case and grouped under
 * sticky headers whose id is the upper-cased first letter of the trimmed name. The constructor
 * copies and sorts the list once. Binding fills a card with the name and a designation/company
 * line, and a tap starts ShowOfflineContactModalActivity with the level, feature id, the contact's
 * JSON text and a database id. Each header id is a character code, and binding the header casts it
 * back to that character to show it.
 */
package app.meltavik;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.OrganisationLevel;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.offline_contacts.ShowOfflineContactModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.LocationList3;

/**
 * The offline contacts of the MeltaVik tab (written from MeltaVikFragment, which builds it; the class was missing):
 * a row a contact (name; designation and company) in name order, under sticky headers of the name's first letter.
 * A tap opens the contact (ShowOfflineContactModalActivity) with its database id.
 */
public final class MeltaVikAdapter extends RecyclerView.Adapter<MeltaVikAdapter.ContactHolder>
        implements StickyHeaderAdapter<MeltaVikAdapter.HeaderHolder> {
    private final Activity activity;
    private final List<Attendee> contacts;
    private final OrganisationLevel level;
    private final String featureId;
    private final ThemeHelper themer;

    public MeltaVikAdapter(Activity activity, LocationList3 contacts, View root, OrganisationLevel level, String featureId) {
        this.activity = activity;
        // The copy lets the sort below reorder only this adapter's list, not the LocationList3 it
        // was given.
        this.contacts = new ArrayList<>(contacts);
        // Sorting on the same full name that getHeaderId reads keeps names with the same first
        // letter next to each other, so each letter gets one run under one header.
        this.contacts.sort((a, b) -> a.getFullName().compareToIgnoreCase(b.getFullName()));
        this.level = level;
        this.featureId = featureId;
        this.themer = new ThemeHelper(activity, level);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(activity).inflate(R.layout.offline_contact_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        Attendee contact = contacts.get(position);
        holder.name.setText(contact.getFullName());
        // The comma goes in only when both parts are present: "Engineer" and "Acme" give
        // "Engineer, Acme", while "Engineer" and "" give "Engineer". Both getters must return
        // non-null text because isEmpty is called on them.
        String role = contact.getDesignation().isEmpty() || contact.getCompany().isEmpty()
                ? contact.getDesignation() + contact.getCompany() : contact.getDesignation() + ", " + contact.getCompany();
        holder.role.setText(role);
        // An empty role hides its view, so a contact with neither designation nor company shows no
        // blank line.
        holder.role.setVisibility(role.isEmpty() ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> open(contact));
    }

    private void open(Attendee contact) {
        Intent intent = new Intent(activity, ShowOfflineContactModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(level).putString("feature_id", featureId)
                .putString("offline_contact", contact.toString())
                .putInt("database_id", contact.getTimestamp() == null ? -1 : (int) contact.getTimestamp().longValue())
                .applyExtras();
        activity.startActivity(intent);
    }

    @Override
    public long getHeaderId(int position) {
        String name = contacts.get(position).getFullName().trim();
        // The character code becomes the header id. For example, "  anna" trims to "anna" and
        // gives 'A' (65), and a blank name gives '#'.
        return name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(activity).inflate(R.layout.offline_contact_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // The header text comes back from the id by casting it to char, so id and label always
        // match.
        holder.title.setText(String.valueOf((char) getHeaderId(position)));
    }

    final class ContactHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView role;

        ContactHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            role = view.findViewById(R.id.designation);
            // Styling runs once per inflated view, not on every bind. The holder reads the
            // adapter's themer, which is why it is an inner class.
            themer.styleCard(view, Arrays.asList(role), Arrays.asList(name));
        }
    }

    final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            themer.styleHeader(view, Arrays.asList(title), new ArrayList<TextView>());
        }
    }
}
