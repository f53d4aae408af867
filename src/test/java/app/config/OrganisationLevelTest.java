/*
 * Unit tests for OrganisationLevel built for platform "3", domain "5" and organisation "42". They
 * check the URLs it builds under the base URL given by the plato.base_url system property, the
 * prefixed table name and id key, and that its JSON form parses back into an equal object with the
 * same hash code. The property is set before each test and cleared after it, so other tests never
 * inherit the override.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * OrganisationLevel: the server URLs of a level, its table names and its JSON form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrganisationLevelTest {

    /**
     * The expected URLs are built from this value, without the trailing slash that the setup adds
     * to the property.
     */
    private static final String BASE = "http://127.0.0.1:8080";
    private final OrganisationLevel level = OrganisationLevel.forOrganisation("3", "5", "42");

    @Before
    public void pointAtServer() {
        // A trailing slash is dropped by AppConfig.baseUrl
        System.setProperty("plato.base_url", BASE + "/");
    }

    @After
    public void clearServer() {
        // Clearing the property keeps the override from leaking into later tests in the same JVM.
        System.clearProperty("plato.base_url");
    }

    @Test
    public void urls() {
        // The organisation prefix that every URL below begins with, e.g.
        // ".../platforms/3/domains/5/organisations/42".
        String org = BASE + "/platforms/3/domains/5/organisations/42";

        assertEquals("platforms/3/domains/5/organisations/42", level.getRelativePath());
        assertEquals(org + ".json", level.getOrganisationUrl());
        assertEquals(org + "/features/7/posts", level.buildUrl("7", "posts"));
        // Both a null and an empty feature id leave out the "/features/<id>" segment entirely.
        assertEquals(org + "/posts", level.buildUrl(null, "posts"));
        assertEquals(org + "/posts", level.buildUrl("", "posts"));
        assertEquals(org + "/profile.json", level.jsonUrl("profile"));
        assertEquals(org + "/features/7/polls/9.json", level.featureJsonUrl("7", "polls/9"));
        // Each query parameter is always present, and a null value becomes empty: before "b1",
        // after null and count "20" give "before=b1&after=&count=20".
        assertEquals(org + "/features/7/posts/published.json?before=b1&after=&count=20",
                level.publishedUrl("7", "posts", "b1", null, "20"));
        // An empty string and a null give the same empty value, as before= and count= show here.
        assertEquals(org + "/features/7/posts/drafts.json?before=&after=a1&count=",
                level.draftsUrl("7", "posts", "", "a1", null));
    }

    @Test
    public void tableNamesAndKeys() {
        // The level prefixes the given table name with "organisation_".
        assertEquals("organisation_user_job_logs", level.getTableName("user_job_logs"));
        assertEquals("organisation_id", level.getOrganisationIdKey());
    }

    @Test
    public void jsonRoundTripAndEquality() throws Exception {
        JSONObject json = new JSONObject(level.toJson());

        assertEquals("3", json.getString("platform_id"));
        assertEquals("5", json.getString("domain_id"));
        assertEquals("42", json.getString("organisation_id"));
        OrganisationLevel back = OrganisationLevel.fromJson(json);
        assertEquals(level, back);
        assertEquals(level.hashCode(), back.hashCode());
        // Two levels that differ only in the organisation id must not be equal.
        assertNotEquals(level, OrganisationLevel.forOrganisation("3", "5", "43"));
    }
}
