/*
 * Sends badge requests for the signed-in user: fetchBadges loads the badge list and assignBadge
 * posts one badge to another user. Each request hands its reply to a callback class that converts
 * it for the caller's ResultCallback. Both methods look up the current user on every call, through
 * a UserService built for the same level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.util.ApiRequestBuilder;

import io.aida.plato.models.Badge;
import io.aida.plato.models.BadgeList;
import io.aida.plato.models.User2;

public final class BadgeRepository {

    private final Context context;
    private final OrganisationLevel level;
    private final UserService userProvider;

    public BadgeRepository(Context context, OrganisationLevel level) {
        this.context = context;
        this.level = level;
        this.userProvider = new UserService(context, level);
    }

    public final void fetchBadges(ResultCallback<BadgeList> callback) {
        User2 user = this.userProvider.currentUser();
        ApiRequestBuilder.create(this.context.getApplicationContext(), level, user).download(this.level.jsonUrl("badges/list")).asString().withResponse().setCallback(new BadgeListCallback(callback, this.level));
    }
    public final void assignBadge(User2 toUser,Badge badge, String reason, ResultCallback<User2> callback) {
        User2 user = this.userProvider.currentUser();
        ApiRequestBuilder
                .create(this.context.getApplicationContext(), level, user)
                .post(this.level.jsonUrl("users/"+toUser.getId()+"/assign_badge"))
                .setMultipartParameter("badge_id", badge.getId())
                .setMultipartParameter("reason", reason)
                .asString().withResponse().setCallback(new BadgeAssignCallback(callback, this.level));
    }


}
