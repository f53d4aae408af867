package app.showcase;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;

/**
 * The "Showcase" feature's tab shows, for a visitor who is not logged in, the image of the published showcase's
 * item without a standing (stand-in server, features/showcase).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseFragmentTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void showsTheDefaultImageToAVisitor() throws Exception {
        ShowcaseFragment fragment = new ShowcaseFragment();
        fragment.setArguments(FeatureTabHost.arguments("showcase", "Showcase"));
        FeatureTabHost.show(fragment);

        assertTrue("the showcase image shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && fragment.getView().findViewById(R.id.image) != null
                        && ((ImageView) fragment.getView().findViewById(R.id.image)).getDrawable() != null, 20000));
    }
}
