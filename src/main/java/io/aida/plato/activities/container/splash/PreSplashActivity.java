package io.aida.plato.activities.container.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feature.ItemCallback;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.json.Json;
import app.launch.LaunchRouter;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;

/**
 * Opens another organisation (an event joined from a container app): the "level" extra holds its level as JSON,
 * and the launch starts again from the download step for that level (download, splash images, then home). The launch
 * skips the sign-in of a container's event, so the container's signed-in user is first fetched in the event (their
 * session there), as the event-home platform's openers do.
 */
public final class PreSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganisationLevel level = OrganisationLevel.fromJson(Json.INSTANCE.parseObject(getIntent().getExtras().getString("level")));
        User2 user = new UserService(this, AppConfig.getDefaultLevel()).currentUser();
        if (user == null) {
            download(level);
            return;
        }
        // The user's fetch reads the event from the cache (UserService.syncPolls): the event is fetched first.
        level.openCache(this).fetchOrganisation(new ResultCallback<Network>() {
            @Override
            public void onSuccess(Network event) {
                new UserService(PreSplashActivity.this, level).fetchBaseUser(AppConfig.getDefaultLevel(), user, new ItemCallback<User2>() {
                    @Override
                    public void onSuccess(int code, User2 eventUser) {
                        download(level);
                    }

                    @Override
                    public void onFailure(int code, List<String> errors) {
                        download(level);
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                download(level);
            }
        });
    }

    private void download(OrganisationLevel level) {
        LaunchRouter router = LaunchRouter.instance;
        router.navigate(router.getDownloadAction(), this, level);
    }
}
