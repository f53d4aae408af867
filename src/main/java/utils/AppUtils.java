/*
 * Static Android helpers: parsing query strings, reading app and package details from
 * PackageManager, building maps from alternating key/value arguments, and hex digests. Several
 * helpers turn failure into null, false or an empty string instead of throwing; toParams wraps
 * toMap's result in a ParamMap.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import params.ParamMap;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    /**
     * Splits on & then =, e.g. "a=1&b" gives {a=1, b=""}; "a=1=2" keeps only "1", and a repeated
     * key keeps its last value.
     */
    public static Map<String, String> parseQuery(String query) {
        if (query == null) {
            return null;
        }

        String[] pairs = query.split("&");
        Map<String, String> result = new HashMap<>(pairs.length);

        for (String pair : pairs) {
            String[] entry = pair.split("=");
            result.put(entry[0], entry.length > 1 ? entry[1] : "");
        }

        return result;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // Falls back to "(unknown)" when no ApplicationInfo is returned; any exception yields
            // null instead.
            return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        } catch (Exception e) {
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        // Left-pads to two hex digits per byte because BigInteger drops leading zeros, so a
        // 20-byte digest always gives 40 uppercase characters.
        return String.format("%0" + (bytes.length << 1) + "X", bi);
    }

    public static String[] getSignatureHashes(Context context, String packageName) {

        try {
            if (context == null || context.getPackageManager() == null) {
                return null;
            }

            PackageManager manager = context.getPackageManager();
            Signature[] signatures = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            String[] hashes = new String[signatures.length];
            int index = 0;
            for (Signature signature : signatures) {
                // A new digest per signature keeps hashes[i] matching signatures[i].
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashes[index++] = toHex(md.digest());
            }

            return hashes;

        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only existence matters; the returned info is discarded and NameNotFoundException
            // means not installed.
            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean canHandleIntent(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves the bare action under MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }

    public static Map<String, Object> toMap(Object... objs) {

        if (objs.length % 2 != 0);

        Map<String, Object> result = new LinkedHashMap<>(objs.length / 2);

        // Reads (key, value) pairs: an odd trailing item is ignored, pairs with a null key or
        // value and non-String keys are dropped, and a repeated key overwrites its value in place,
        // e.g. ("a",1,"b",null,"c") gives {a=1}.
        for (int i = 0; i + 1 < objs.length; i += 2) {
            if (objs[i] == null || objs[i + 1] == null) {
                continue;
            }

            if (objs[i] instanceof String) {
                result.put((String) objs[i], objs[i + 1]);
            }
        }

        return result;
    }

    public static ParamMap toParams(Object... objs) {
        return new ParamMap(toMap(objs));
    }

    public static String md5(String input) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] messageDigest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masks to 0-255 and left-pads, e.g. byte 0x0A becomes "0a", so MD5 yields 32
                // lowercase characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }

        // Reached only when MD5 is unavailable.
        return "";
    }
}
