/*
 * Shows one offline contact: name, designation, company, and phone and email cards that appear
 * only when those values are non-empty. onCreate rebuilds the contact from the JSON string in the
 * arguments and stores the database_id argument as its timestamp, and reload uses that timestamp
 * as the key to find the current copy in the repository's list. onLayoutReady binds the views once
 * from the arguments, and onViewInflated wires the edit button and the two cards to intents for
 * editing, dialling and sending mail. The offlineContact field is shared by all of these and is
 * replaced whenever reload finds a match.
 */
package app.meltavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.feature.OfflineRepository;
import app.feature.OrganisationRepository;
import services.ListCallback;

import app.util.UiUtils;
import app.util.IntentExtrasBuilder;

import io.aida.plato.activities.offline_contacts.EditOfflineContactModalActivity;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.LocationList3;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import app.json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

import collections.CollectionUtils2;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import ids.ViewIds;

public final class OfflineContactShowFragment extends BaseStarterFragment {
    private String featureId;

    private OfflineRepository meltaVikService;

    /**
     * Set in onCreate and swapped for the repository's copy on reload; its timestamp doubles as
     * the database id.
     */
    private Attendee offlineContact;

    // Finds a view in the fragment's layout; null while the layout is not created.
    private View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Can run again after reload; every text and visibility is set each time, so a card hidden
     * before reappears once the contact gains that value.
     */
    protected void bindViews() {
        ((TextView) findViewById(ViewIds.profile_name)).setText(this.offlineContact.getFullName());
        CharSequence phone;
        int length = (phone = this.offlineContact.getPhone()).length();
        boolean hasPhone;
        boolean hasEmail;
        // Example: a phone of "" has length 0, so the phone card is GONE; "123" has length 3, so
        // the card is shown with that text.
        if (length > 0) {
            hasPhone = true;
        } else {
            hasPhone = false;
        }

        if (hasPhone) {
            ((RelativeLayout) findViewById(ViewIds.phone_card)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.phone)).setText(phone);
        } else {
            ((RelativeLayout) findViewById(ViewIds.phone_card)).setVisibility(View.GONE);
        }
        CharSequence email;
        // Same rule as the phone: an empty email hides the whole card instead of leaving a blank
        // row.
        if ((length = (email = this.offlineContact.getEmail()).length()) > 0) {
            hasEmail = true;
        } else {
            hasEmail = false;
        }

        if (hasEmail) {
            ((RelativeLayout) findViewById(ViewIds.email_card)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.email)).setText(email);
        } else {
            ((RelativeLayout) findViewById(ViewIds.email_card)).setVisibility(View.GONE);
        }
        ((TextView) findViewById(ViewIds.profile_designation)).setText(this.offlineContact.getDesignation());
        ((TextView) findViewById(ViewIds.profile_company)).setText(this.offlineContact.getCompany());
    }

    @Override
    public void reload() {
        // Looks through the loaded list for the entry whose timestamp equals the current
        // contact's, so after an edit the screen shows the stored values.
        this.meltaVikService.loadItems(new ListCallback<LocationList3>(this) {
            @Override
            protected void onFragmentReady(boolean cachedData, LocationList3 meltaVik) {
                Intrinsics.checkNotNullParameter(meltaVik, "meltaVik");
                OfflineContactShowFragment offlineContactShowFragment = OfflineContactShowFragment.this;
                Iterator<Attendee> iterator = meltaVik.iterator();

                Object contact;
                // Linear search where the first match wins; if the iterator runs out, contact is
                // set to null and the loop leaves by break before any comparison.
                do {
                    if (!iterator.hasNext()) {
                        contact = null;
                        break;
                    }

                    contact = iterator.next();
                } while (!Intrinsics.areEqual(((Attendee) contact).getTimestamp(), offlineContactShowFragment.offlineContact.getTimestamp()));

                Attendee match = (Attendee) contact;

                // With no match, for example when the contact is no longer in the list, the
                // contact already shown stays on screen unchanged.
                if (match != null) {
                    offlineContactShowFragment.offlineContact = match;

                    offlineContactShowFragment.bindViews();
                }
            }
        });
    }

    @Override
    protected void onLayoutReady() {
        // Binds only from the data passed in the arguments; newer data arrives only through
        // reload.
        this.bindViews();
        this.showTooltipIfNeeded();
    }

    @Override
    public void onViewInflated() {
        final OfflineContactShowFragment offlineContactShowFragment = this;
        ((Button) (this.findViewById(ViewIds.edit_button)))
                .setOnClickListener((new OnClickListener() {

            public final void onClick(View clickedView) {
                Intent intent = new Intent(offlineContactShowFragment.getActivity(), EditOfflineContactModalActivity.class);
                IntentExtrasBuilder extras = (new IntentExtrasBuilder(intent)).putLevel(offlineContactShowFragment.getLevel()).putString("feature_id", offlineContactShowFragment.featureId);
                // checkNotNull throws if the contact has no timestamp. The value is narrowed to
                // int, the same type onCreate reads back with getInt.
                Long databaseId = offlineContactShowFragment.offlineContact.getTimestamp();
                Intrinsics.checkNotNull(databaseId);
                extras.putInt("database_id", (int) databaseId.longValue())
                        .putString("offline_contact", offlineContactShowFragment.offlineContact.toString())
                        .applyExtras();
                // getActivity can be null if the click arrives after detaching; in that case
                // nothing is started.
                Activity activity = offlineContactShowFragment.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        }));

        ((RelativeLayout) findViewById(ViewIds.phone_card))
                .setOnClickListener((new OnClickListener() {

            public final void onClick(View clickedView) {
                // The phone text is appended to tel: unchanged; the DIAL action opens the dialler
                // with the number filled in but does not place the call.
                Uri uri = Uri.parse("tel:" + offlineContactShowFragment.offlineContact.getPhone());
                Intent intent = new Intent("android.intent.action.DIAL", uri);
                offlineContactShowFragment.requireActivity().startActivity(intent);
            }
        }));

        ((RelativeLayout) findViewById(ViewIds.email_card))
                .setOnClickListener((new OnClickListener() {

            public final void onClick(View clickedView) {
                Intent emailIntent = new Intent("android.intent.action.SEND");

                emailIntent.setData(Uri.parse("mailto:" + offlineContactShowFragment.offlineContact.getEmail()));
                emailIntent.setType("message/rfc822");

                (new IntentExtrasBuilder(emailIntent))
                        .putStringArray("android.intent.extra.EMAIL", new String[]{
                                offlineContactShowFragment.offlineContact.getEmail()})

                        .putString("android.intent.extra.SUBJECT",
                                "")

                        .putString("android.intent.extra.TEXT", "")
                        .applyExtras();

                offlineContactShowFragment.requireActivity().startActivity(emailIntent);
            }
        }));
    }

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
        ((Button) findViewById(ViewIds.edit_button))
                .setText(getLocaliser().translate("offline_contacts.labels.edit"));

        ThemeHelper themer = this.getThemer();
        View target = this.findViewById(ViewIds.container);
        Intrinsics.checkNotNullExpressionValue(target, "container");
        themer.applyCardGradient(target);

        // listOf wraps the single button because applyButtonColors takes a list.
        this.getThemer().applyButtonColors(CollectionUtils2.listOf(this.findViewById(ViewIds.edit_button)));
        themer = this.getThemer();
        target = this.findViewById(ViewIds.email_card);
        Intrinsics.checkNotNullExpressionValue(target, "email_card");
        // The email and phone cards are themed the same way, each with its value and label text
        // views in the first list.
        themer.applyCardColors(target, Arrays.asList((TextView)this.findViewById(ViewIds.email), (TextView)this.findViewById(ViewIds.email_label)), new ArrayList());
        themer = this.getThemer();
        target = this.findViewById(ViewIds.phone_card);
        Intrinsics.checkNotNullExpressionValue(target, "phone_card");
        themer.applyCardColors(target, Arrays.asList(new TextView[]{(TextView)this.findViewById(ViewIds.phone), (TextView)this.findViewById(ViewIds.phone_label)}), new ArrayList());
        themer = this.getThemer();
        target = this.findViewById(ViewIds.profile_card);
        Intrinsics.checkNotNullExpressionValue(target, "profile_card");
        // The name is passed in its own list, apart from designation and company, so the profile
        // card can style it separately.
        themer.applyProfileCardColors(target, Arrays.asList(new TextView[]{(TextView)this.findViewById(ViewIds.profile_designation), (TextView)this.findViewById(ViewIds.profile_company)}), Arrays.asList(new TextView[]{(TextView)this.findViewById(ViewIds.profile_name)}));

        ((ImageView) (this.findViewById(ViewIds.phone_ico))).setImageBitmap(UiUtils.getTintedBitmap(this.getActivity(),
                R.drawable.phone_black_filled, this.getThemer().getSecondaryColor()));

        ((ImageView) (this.findViewById(ViewIds.email_ico))).setImageBitmap(UiUtils.getTintedBitmap(this.getActivity(),
                R.drawable.email_black_filled, this.getThemer().getSecondaryColor()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if there are no arguments, and each checkNotNull throws when
        // feature_id or offline_contact is missing.
        Bundle bundle = this.requireArguments();
        Intrinsics.checkNotNullExpressionValue(bundle, "requireArguments()");
        String id = bundle.getString("feature_id");
        Intrinsics.checkNotNull(id);
        Intrinsics.checkNotNullExpressionValue(id, "extras.getString(\"feature_id\")!!");
        this.featureId = id;
        String contactJson = bundle.getString("offline_contact");
        Intrinsics.checkNotNull(contactJson);
        Intrinsics.checkNotNullExpressionValue(contactJson, "extras.getString(\"offline_contact\")!!");
        JSONObject contactObject = JsonHelper.INSTANCE.parseObject(contactJson);
        this.offlineContact = new Attendee(contactObject);
        // getInt returns 0 when database_id is absent, so a contact opened without it gets
        // timestamp 0.
        this.offlineContact.setTimestamp(bundle.getInt("database_id"));
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        OrganisationRepository organisationRepository = new OrganisationRepository(activity, this.getLevel());
        organisationRepository.getCachedOrganisation();

        activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Used only by reload to fetch the current list.
        this.meltaVikService = new OfflineRepository(activity, this.featureId, this.getLevel());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.offline_contact_show;
    }


    /**
     * Static accessors let callers outside the instance read or replace the contact or rebind the
     * views; setting the contact alone does not redraw the screen until bindViews runs.
     */
    public static final Attendee getOfflineContact(OfflineContactShowFragment offlineContactShowFragment) {
        return offlineContactShowFragment.offlineContact;
    }

    public static final void setOfflineContact(OfflineContactShowFragment offlineContactShowFragment, Attendee offlineContact) {
        offlineContactShowFragment.offlineContact = offlineContact;
    }

    public static final void bindViews(OfflineContactShowFragment offlineContactShowFragment) {
        offlineContactShowFragment.bindViews();
    }
}
