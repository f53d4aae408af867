/*
 * Shows a themed dialog that offers two actions on one member of a conversation: remove them from
 * it, or open a one-to-one conversation with them. `show` builds a fresh `Dialog`, styles and
 * labels it with a `ThemeHelper` and `StringResolver` for the given level, and connects each card
 * to a static handler. Each handler creates its own `ConversationRepository` for the same level
 * and reacts through a `ResultCallback`. A successful removal posts a `ConversationEvent` on the
 * `EventBus` before hiding the dialog. A successful lookup starts `ConversationModalActivity`
 * before hiding it. On failure, both handlers only show a toast.
 */
package io.aida.plato.activities.chats;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.feature.ConversationRepository;
import app.feature.ResultCallback;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.models.Conversation;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class RemoveOrMessageDialog {
    /**
     * Single shared instance. The private constructor below stops other code from creating more,
     * so callers go through `INSTANCE.show(...)`.
     */
    public static final RemoveOrMessageDialog INSTANCE = new RemoveOrMessageDialog();

    private RemoveOrMessageDialog() {
    }

    /**
     * Click handler for the remove card; `view` is the tapped card and is not used. The request
     * identifies the conversation by id and passes the whole user. If the request fails, the
     * dialog stays open, so the user can tap again.
     */
    private static final void removeParticipant(final Context context, OrganisationLevel level, final Conversation conversation, final User2 user, final StringResolver localiser, final Dialog dialog, View view) {
        // These checks fail fast, naming the captured variable, before any repository work starts.
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(level, "$level");
        Intrinsics.checkNotNullParameter(conversation, "$conversation");
        Intrinsics.checkNotNullParameter(user, "$user");
        Intrinsics.checkNotNullParameter(localiser, "$localiser");
        Intrinsics.checkNotNullParameter(dialog, "$d");
        new ConversationRepository(context, level).removeParticipant(conversation.getId(), user, new ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation data) {
                Intrinsics.checkNotNullParameter(data, "data");
                ToastUtils.showInfoToast(context, localiser.getString("chat.new_group.participants_removed_success"));
                // Subscribers get the conversation id and the removed user's id, so they can
                // update their state. The event is posted before the dialog is hidden.
                de.greenrobot.event.EventBus.getDefault().post(new ConversationEvent(conversation.getId(), user.getId()));
                dialog.hide();
            }

            @Override
            public void onError(List<String> errors) {
                ToastUtils.showToast(context, localiser.getString("chat.new_group.participants_removed_error"));
            }
        });
    }

    /**
     * Click handler for the message card. The card is passed in separately from `view` so that it
     * can be dimmed and disabled while the lookup runs. The lookup asks for the conversation tied
     * to entity type "user" and this user's id.
     */
    private static final void messageUser(final Context context, final OrganisationLevel level, final View card, final User2 user, final Dialog dialog, final StringResolver localiser, View view) {
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(level, "$level");
        Intrinsics.checkNotNullParameter(user, "$user");
        Intrinsics.checkNotNullParameter(dialog, "$d");
        Intrinsics.checkNotNullParameter(localiser, "$localiser");
        ConversationRepository conversationRepository = new ConversationRepository(context, level);
        // Disabling the card and dimming it to half opacity blocks repeated taps while the request
        // runs. Both callbacks set it back to enabled and fully opaque.
        card.setEnabled(false);
        card.setAlpha(0.5f);
        conversationRepository.getConversationForEntity(user.getId(), "user", new ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                Intrinsics.checkNotNullParameter(conversation, "conversation");
                Intent intent = new Intent(context, ConversationModalActivity.class);
                // The conversation travels as its `toString()` form under the key "conversation",
                // together with the level, as intent extras.
                new IntentExtrasBuilder(intent).putLevel(level).putString("conversation", conversation.toString()).applyExtras();
                context.startActivity(intent);
                card.setEnabled(true);
                card.setAlpha(1.0f);
                dialog.hide();
            }

            @Override
            public void onError(List<String> errors) {
                // On failure the card is re-enabled but the dialog stays open, so the user can try
                // again.
                ToastUtils.showToast(context, localiser.getString("global.message.error"));
                card.setEnabled(true);
                card.setAlpha(1.0f);
            }
        });
    }

    /**
     * Each call builds a new dialog. The same level drives theming, strings and both repositories,
     * and the lambdas capture the dialog so that the handlers can hide it.
     */
    public final void show(final Context context, final OrganisationLevel level, final Conversation conversation, final User2 user) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(conversation, "conversation");
        Intrinsics.checkNotNullParameter(user, "user");
        final ThemeHelper themeHelper = new ThemeHelper(context, level);
        final StringResolver localiser = new StringResolver(context, level);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.remove_or_message);
        View container = dialog.findViewById(com.karumi.dexter.R.id.container);
        final View messageCard = dialog.findViewById(R.id.message_card);
        final View removeCard = dialog.findViewById(R.id.remove_card);
        ImageView messageIcon = (ImageView) dialog.findViewById(R.id.message_icon);
        ImageView removeIcon = (ImageView) dialog.findViewById(R.id.remove_icon);
        TextView textView = (TextView) dialog.findViewById(com.facebook.R.id.message);
        TextView tvremove = (TextView) dialog.findViewById(R.id.remove);
        Intrinsics.checkNotNullExpressionValue(container, "container");
        // Both label views get the accent text styling; the empty list is passed as the third
        // styling argument.
        List<TextView> asList = Arrays.asList(textView, tvremove);
        Intrinsics.checkNotNullExpressionValue(asList, "asList(message, remove)");
        themeHelper.styleCardWithAccentText(container, asList, new ArrayList<>());
        // Both icons are tinted with the theme's secondary colour, so they match the accent
        // styling.
        removeIcon.setImageBitmap(UiUtils.getTintedBitmap(context, R.drawable.delete_black_filled, themeHelper.getSecondaryColor()));
        messageIcon.setImageBitmap(UiUtils.getTintedBitmap(context, R.drawable.connect_selected, themeHelper.getSecondaryColor()));
        textView.setText(localiser.getString("chats.labels.send_message"));
        tvremove.setText(localiser.getString("chats.labels.remove_from_group"));
        removeCard.setOnClickListener(view -> removeParticipant(context, level, conversation, user, localiser, dialog, view));
        messageCard.setOnClickListener(view -> messageUser(context, level, messageCard, user, dialog, localiser, view));
        dialog.show();
    }
}
