/*
 * Holds stateless helpers, reached through the shared INSTANCE, that read typed values from
 * org.json objects and arrays with a fallback for absent keys, parse JSON text, and deep-merge one
 * object into another. Each getter first asks isNull, which is true both for a missing key and for
 * an explicit JSON null, and only then calls a strict or lenient library accessor. Every method
 * wraps any exception, including JSONException, in a RuntimeException. The date helpers build on
 * the private long reader and on the string reader.
 */
package app.json;
import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DateFormatter;
import app.util.DateUtils;
import app.util.StringUtils;


public class Json {
  public static final Json INSTANCE = new Json();

  protected Json() {}

  /**
   * Copies every key of source into target and returns target itself, which is changed in place
   * while source is only read. When both sides hold a JSONObject under a key the merge recurses;
   * any other clash, arrays included, lets the source value replace the target's. Example: source
   * {"a":{"x":1},"b":2} into target {"a":{"y":3},"b":5} leaves target as
   * {"a":{"y":3,"x":1},"b":2}.
   */
  public JSONObject mergeJson(JSONObject source, JSONObject target) {
    Intrinsics.checkNotNullParameter(source, "source");
    Intrinsics.checkNotNullParameter(target, "target");
    try {
      int length = source.length();
      // names() is null for an empty object, so this check keeps the loop from dereferencing it.
      if (length > 0) {
        for (int i = 0; i < length; i++) {
          String key = source.names().getString(i);
          Object value = source.get(key);
          if (!target.has(key)) {
            target.put(key, value);
          } else if (value instanceof JSONObject && target.opt(key) instanceof JSONObject) {
            mergeJson((JSONObject) value, target.getJSONObject(key));
          } else {
            // Replace/override
            target.put(key, value);
          }
        }
      }

      return target;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public boolean getBooleanOr(JSONObject obj, String key, boolean def) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      // getBoolean throws for a value that is neither a boolean nor a "true"/"false" string; only
      // absence or JSON null returns def.
      return obj.isNull(key) ? def : obj.getBoolean(key);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Treats the field as whole seconds since the epoch and scales it to the milliseconds Date
   * expects, e.g. 90 becomes 90000 ms. A missing or null field yields the current time rather than
   * null.
   */
  public Date getEpochDate(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      Long aLong = INSTANCE.getLongOrNull(obj, key);
      if (aLong == null) return new Date();
      return new Date(aLong * 1000);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public Date getDateTime(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      String str = INSTANCE.getStringOr(obj, key, "");

      // A missing, null or empty string returns null; anything else goes to
      // DateFormatter.parseDate, whose failures surface wrapped in RuntimeException.
      return StringUtils.isEmpty(str) ? null : DateFormatter.parseDate(str);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public Date getDateTimeOr(JSONObject obj, String key, Date def) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(def, "def");
    try {
      String str = INSTANCE.getStringOr(obj, key, "");

      // Unlike getDateTime this parses with DateFormatter.parseDateTime, and an empty or absent
      // string returns def instead of null.
      return (StringUtils.isEmpty(str) ? def : DateFormatter.parseDateTime(str));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public double getDoubleOr(JSONObject obj, String key, double def) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      // getDouble throws for a non-numeric value, so a present but wrong-typed field fails instead
      // of yielding def.
      return (obj.isNull(key) ? def : obj.getDouble(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public Double getDoubleOrNull(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      return (obj.isNull(key) ? null : obj.getDouble(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public int getIntOr(JSONObject obj, String key, int def) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      // optInt returns def for a value it cannot read as a number, so unlike getDoubleOr a
      // malformed field quietly gives def.
      return (obj.isNull(key) ? def : obj.optInt(key, def));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public Integer getIntOrNull(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      // optInt without a default returns 0 for an unreadable value, so a malformed field cannot be
      // told apart from a real 0.
      return (obj.isNull(key) ? null : obj.optInt(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public JSONArray parseArray(String string) {
    Intrinsics.checkNotNullParameter(string, "string");
    try {
      return new JSONArray(string);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public JSONArray getArrayOrEmpty(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      JSONArray arr;
      // Absence or null gives a fresh empty array; a present value that is not an array makes
      // getJSONArray throw.
      arr = obj.isNull(key) ? new JSONArray() : obj.getJSONArray(key);
      return arr;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public JSONObject parseObject(String string) {
    Intrinsics.checkNotNullParameter(string, "string");
    try {
      return new JSONObject(string);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public JSONObject getObjectAt(JSONArray obj, int index) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    try {
      // isNull also reports true for an out-of-range index, so that case returns null too; a
      // non-object element makes getJSONObject throw.
      return (obj.isNull(index) ? null : obj.getJSONObject(index));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public JSONObject getObjectOrNull(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      // optJSONObject returns null for a value that is not an object, so a wrong-typed field also
      // gives null.
      return (obj.isNull(key) ? null : obj.optJSONObject(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public JSONObject getObjectOr(JSONObject obj, String key, JSONObject defValue) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(defValue, "defValue");
    try {
      // Unlike getObjectOrNull, a present non-object value throws rather than falling back to
      // defValue.
      return (obj.isNull(key) ? defValue : obj.getJSONObject(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public long getLongOr(JSONObject obj, String key, long def) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      return (obj.isNull(key) ? def : obj.getLong(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Skips the parameter checks of the public readers; it is reached only from getEpochDate and
   * getLocalDateTime, which have already checked obj and key.
   */
  private Long getLongOrNull(JSONObject obj, String key) {
    try {
      return (obj.isNull(key) ? null : obj.getLong(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }


  public String getStringAt(JSONArray obj, int index) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    try {
      // An out-of-range index and a JSON null element both return null.
      return (obj.isNull(index) ? null : obj.getString(index));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public String getStringOrNull(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      return (obj.isNull(key) ? null : obj.getString(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Performs the same lookup as getStringOrNull; both return null for a missing or null key.
   */
  public String getString(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      return (obj.isNull(key) ? null : obj.getString(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public String getStringOr(JSONObject obj, String key, String def) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(def, "def");
    try {
      return (obj.isNull(key) ? def : obj.getString(key));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public ZonedDateTime getLocalDateTime(JSONObject obj, String key) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    try {
      // Reads the same seconds-based field as getEpochDate. A missing or null value falls back to
      // ZonedDateTime.now() instead of null.
      Long aLong = INSTANCE.getLongOrNull(obj, key);
      if (aLong == null) return ZonedDateTime.now();
      // The instant is placed in the device's default zone, so the same seconds give different
      // wall-clock fields on devices set to different zones.
      return ZonedDateTime.ofInstant(Instant.ofEpochSecond(aLong), ZoneId.systemDefault());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public ZonedDateTime getLocalDateTimeOr(JSONObject obj, String key, ZonedDateTime defaultValue) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(defaultValue, "default");

    try {
      // Only absence or JSON null selects defaultValue; an empty string is still handed to
      // DateUtils.parseZonedDateTime, unlike in getDateTimeOr. The key is read twice, once for the
      // check and once for the parse.
      return (INSTANCE.getString(obj, key) == null ?
              defaultValue :
              DateUtils.parseZonedDateTime(INSTANCE.getString(obj, key)));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void putObject(JSONObject obj, String key, JSONObject value) {
    Intrinsics.checkNotNullParameter(obj, "obj");
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(value, "value");
    try {
      obj.put(key, value);

    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
