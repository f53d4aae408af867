package app.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.config.OrganisationLevel;

import io.aida.plato.models.SessionStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Stores an RSVP row in carrot_db through the app's repository and reads it back. A plain
 * Application is enough: the repositories need only a Context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionRsvpRepositoryTest {

    @Test
    public void storesAndReadsBackAnRsvp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OrganisationLevel level = OrganisationLevel.forOrganisation("p1", "d1", "o1");
        SessionRsvpRepository repository = new SessionRsvpRepository(context, level, "u1", "f1");

        SessionStatus rsvp = new SessionStatus(new JSONObject().put("status", "yes").put("session_id", "s1"));
        repository.save(rsvp, false);

        SessionStatus stored = repository.getByItemId("s1");
        assertEquals("s1", stored.getDisplayText());
        assertTrue(stored.isStatusYes());
        assertTrue("an unsynced row is dirty", stored.isSelected());
        assertEquals(1, repository.getDirty().size());

        // Saving the same item again updates its row and clears the dirty flag.
        repository.save(new SessionStatus(new JSONObject().put("status", "no").put("session_id", "s1")), true);
        SessionStatus updated = repository.getByItemId("s1");
        assertFalse(updated.isStatusYes());
        assertFalse(updated.isSelected());
        assertEquals(1, repository.getAll().size());
        assertEquals(0, repository.getDirty().size());

        // Rows are scoped by level, user and feature.
        assertNull(new SessionRsvpRepository(context, level, "u2", "f1").getByItemId("s1"));
        OrganisationLevel other = OrganisationLevel.forOrganisation("p1", "d1", "o2");
        assertNull(new SessionRsvpRepository(context, other, "u1", "f1").getByItemId("s1"));
    }
}
