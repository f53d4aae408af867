package run;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The program's start, run as a person meets it: starts the stand-in server, points the app at it, opens the
 * launcher activity and lets the app's own start go on as far as it goes without a person, printing each screen it
 * reaches and saving a picture of the last one as target/last-screen.png.
 *
 * Run: mvn -B test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 * (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", server.awsRegionsFile());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // As a device does at the app's start, the providers the manifest declares are created (Robolectric leaves
            // them out): Picasso's gives Picasso.get() its context.
            android.content.pm.PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            for (android.content.pm.ProviderInfo provider : app.providers == null ? new android.content.pm.ProviderInfo[0] : app.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
            }
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            for (int screen = 1; activity != null && screen <= 20; screen++) {
                Screens.settle(activity, 6000, 30000);
                System.out.println("Screen " + screen + ": " + Screens.describe(activity));
                Screens.savePng(activity, new File("target/last-screen.png"));
                activity = Screens.followStarted();
            }
        } finally {
            server.stop();
        }
    }
}
