/*
 * Exercises the shared Json singleton on text it parses itself, so every test also relies on
 * parseObject or parseArray working first. The checks cover several things: readers that fall back
 * or return null for missing, JSON-null and mistyped keys; element access on arrays; a recursive
 * merge; conversion of epoch seconds and ISO text into dates; and failures surfacing as a
 * RuntimeException whose cause is the JSONException. Robolectric runs it so the Android org.json
 * classes behave as on a device.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * app.json.Json (the one JSON helper) on well-formed input and on broken or mistyped input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonTest {

    /**
     * The tests keep no state of their own beyond this shared instance.
     */
    private final Json json = Json.INSTANCE;

    @Test
    public void readsPresentValuesAndFallsBackForMissingOrNull() throws Exception {
        JSONObject obj = json.parseObject("{\"name\":\"Expo\",\"count\":7,\"ratio\":0.5,\"on\":true,\"gone\":null}");

        assertEquals("Expo", json.getStringOr(obj, "name", "x"));
        assertEquals("x", json.getStringOr(obj, "missing", "x"));
        // The key "gone" holds JSON null, and the assertions require it to behave like a missing
        // key: the fallback, or a real null, never the text "null".
        assertEquals("x", json.getStringOr(obj, "gone", "x"));
        assertNull(json.getStringOrNull(obj, "gone"));
        // Unlike JSONObject.getString, this returns null for an absent key instead of throwing.
        assertNull(json.getString(obj, "missing"));
        assertEquals(7, json.getIntOr(obj, "count", -1));
        assertEquals(Integer.valueOf(7), json.getIntOrNull(obj, "count"));
        assertNull(json.getIntOrNull(obj, "missing"));
        // A zero delta is enough because 0.5 is exact in binary floating point.
        assertEquals(0.5, json.getDoubleOr(obj, "ratio", 0), 0.0);
        assertTrue(json.getBooleanOr(obj, "on", false));
        assertEquals(12L, json.getLongOr(obj, "missing", 12L));
    }

    @Test
    public void arraysAndObjects() throws Exception {
        // The array mixes a string, a JSON null and an object, so index 1 shows that both element
        // readers give null for JSON null.
        JSONObject obj = json.parseObject("{\"tags\":[\"a\",null,{\"id\":1}],\"inner\":{\"id\":2}}");
        JSONArray tags = json.getArrayOrEmpty(obj, "tags");

        assertEquals(3, tags.length());
        assertEquals("a", json.getStringAt(tags, 0));
        assertNull(json.getStringAt(tags, 1));
        assertNull(json.getObjectAt(tags, 1));
        assertEquals(1, json.getObjectAt(tags, 2).getInt("id"));
        // An absent array key yields an empty array, not null, so callers can loop over it without
        // a check.
        assertEquals(0, json.getArrayOrEmpty(obj, "missing").length());
        assertEquals(2, json.getObjectOr(obj, "inner", new JSONObject()).getInt("id"));
        assertEquals(2, json.getObjectOrNull(obj, "inner").getInt("id"));
        assertEquals(3, json.parseArray("[1,2,3]").length());
    }

    @Test
    public void mergeJsonMergesNestedObjectsAndSourceWinsClashes() throws Exception {
        JSONObject target = json.parseObject("{\"a\":{\"y\":2},\"b\":3}");
        // The source comes first and the target second: the source's {x:1} joins the target's
        // {y:2} to give {x:1,y:2}, and the source's scalar b=4 replaces 3.
        JSONObject merged = json.mergeJson(json.parseObject("{\"a\":{\"x\":1},\"b\":4}"), target);

        assertEquals(1, merged.getJSONObject("a").getInt("x"));
        assertEquals(2, merged.getJSONObject("a").getInt("y"));
        assertEquals(4, merged.getInt("b"));
    }

    @Test
    public void mergingAnEmptySourceLeavesTheTargetAsItIs() throws Exception {
        JSONObject target = json.parseObject("{\"a\":{\"y\":2},\"b\":3}");

        // Comparing serialised text shows that no key was added and no value changed.
        assertEquals(target.toString(), json.mergeJson(new JSONObject(), target).toString());
    }

    @Test
    public void datesFromEpochSecondsAndIsoText() throws Exception {
        JSONObject obj = json.parseObject("{\"at\":1700000000,\"when\":\"2024-05-31T08:15:00Z\",\"empty\":\"\"}");

        // 1700000000 seconds times 1000 is 1700000000000 ms, so getEpochDate reads seconds, not
        // milliseconds.
        assertEquals(1700000000000L, json.getEpochDate(obj, "at").getTime());
        assertEquals(1700000000L, json.getLocalDateTime(obj, "at").toEpochSecond());
        // 2024-05-31 at midnight UTC is 1717113600; adding 8h15m (29700 s) gives 1717143300, times
        // 1000 for milliseconds.
        assertEquals(1717143300000L, json.getDateTimeOr(obj, "when", new Date(0)).getTime());
        // An empty string yields the default Date(0) rather than a parse error.
        assertEquals(0L, json.getDateTimeOr(obj, "empty", new Date(0)).getTime());
        assertNull(json.getDateTime(obj, "missing"));
    }

    @Test
    public void brokenTextThrowsRuntimeExceptionWrappingTheParseError() {
        try {
            // The closing brace is missing, so parsing must fail.
            json.parseObject("{\"name\": \"Expo\"");
            fail("a truncated object must not parse");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        try {
            json.parseArray("not an array");
            fail("text that is no array must not parse");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
    }

    @Test
    public void mistypedValues() throws Exception {
        // Each value has the wrong type: count is a string, inner is a string, and list is an
        // object.
        JSONObject obj = json.parseObject("{\"count\":\"many\",\"inner\":\"text\",\"list\":{}}");

        // optInt falls back for a value that is no number
        assertEquals(5, json.getIntOr(obj, "count", 5));
        // a value that is no object: null from getObjectOrNull, an exception from getObjectOr
        assertNull(json.getObjectOrNull(obj, "inner"));
        try {
            // getObjectOr falls back only when the key is absent; a present string throws.
            json.getObjectOr(obj, "inner", new JSONObject());
            fail("a string is no object");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        try {
            // Likewise, a present object under an array key throws instead of giving the empty
            // array.
            json.getArrayOrEmpty(obj, "list");
            fail("an object is no array");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
    }
}
