package io.aida.plato.activities.container.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.config.OrganisationLevel;
import app.json.Json;
import app.launch.LaunchRouter;

/**
 * Opens another organisation (an event joined from a container app): the "level" extra holds its level as JSON,
 * and the launch starts again from the download step for that level (download, splash images, then home).
 */
public final class PreSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganisationLevel level = OrganisationLevel.fromJson(Json.INSTANCE.parseObject(getIntent().getExtras().getString("level")));
        LaunchRouter router = LaunchRouter.instance;
        router.navigate(router.getDownloadAction(), this, level);
    }
}
