/*
 * Keeps the SDK's per-app settings as static accessors over one private SharedPreferences file:
 * channel code, the game user id and its label, the last synced user id, display flags, the widget
 * position and a search history. Each setter writes with apply(), so later reads see the value at
 * once while the disk write happens in the background. The history is stored as one comma-joined
 * string, capped at l entries, passed through m.a before saving and m.b after loading.
 */
package com.naver.glink.android.sdk.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cafe SDK settings stored in SharedPreferences.
 */
public class g {

    private static final String a = "pref_channel_code";

    private static final String b = "pref_query_histories";

    private static final String c = "pref_game_user_id";

    private static final String d = "pref_game_user_filed_name";

    private static final String e = "pref_synced_game_user_id";

    private static final String f = "pref_transparentable";

    private static final String g = "pref_widget_show";

    private static final String h = "pref_widget_position_x";

    private static final String i = "pref_widget_position_y";

    private static final String j = "pref_use_record";

    private static final String k = "pref_use_close";

    // Maximum number of stored search queries
    private static final int l = 20;

    /**
     * Every accessor goes through this method, so all keys share one file that is private to the
     * app.
     */
    private static SharedPreferences j(Context context) {
        return context.getSharedPreferences("cafeSdk", Context.MODE_PRIVATE);
    }

    /**
     * Game user id and the label shown for it.
     */
    public static class a {

        public final String a;

        public final String b;

        public a(String userId, String fieldName) {
            this.a = userId;
            this.b = fieldName;
        }

        // True when no id is set or the id equals the synced one
        public boolean a(Context context) {
            // TextUtils.equals treats two nulls as equal; with a null context d returns null, so
            // any non-empty id then counts as unsynced.
            return TextUtils.isEmpty(a) || TextUtils.equals(a, d(context));
        }
    }

    /**
     * A null gameUser stores null for both keys, which SharedPreferences treats as removing them.
     */
    public static void a(Context context, a gameUser) {
        j(context).edit()
                .putString(c, gameUser == null ? null : gameUser.a)
                .putString(d, gameUser != null ? gameUser.b : null)
                .apply();
    }

    public static a c(Context context) {
        String userId = j(context).getString(c, "");
        String fieldName = j(context).getString(d, "");
        // The returned fields are never null: a missing id reads as "" and a missing or empty
        // label falls back to a fixed default.
        fieldName = TextUtils.isEmpty(fieldName) ? "게임 ID" : fieldName;
        return new a(userId, fieldName);
    }

    /**
     * These two accessors accept a null context (null result, no write); the other accessors need
     * a non-null one.
     */
    public static String d(Context context) {
        return context != null ? j(context).getString(e, null) : null;
    }

    public static void d(Context context, String gameUserId) {
        if (context != null) {
            j(context).edit().putString(e, gameUserId).apply();
        }
    }

    public static String a(Context context) {
        return context != null ? j(context).getString(a, null) : null;
    }

    public static void a(Context context, String channelCode) {
        if (context != null) {
            j(context).edit().putString(a, channelCode).apply();
        }
    }

    public static void a(Context context, boolean value) {
        j(context).edit().putBoolean(f, value).apply();
    }

    public static boolean e(Context context) {
        // Defaults to true when never set, as does the widget flag; the record and close flags
        // default to false.
        return j(context).getBoolean(f, true);
    }

    public static void b(Context context, boolean value) {
        j(context).edit().putBoolean(g, value).apply();
    }

    public static boolean f(Context context) {
        return j(context).getBoolean(g, true);
    }

    public static Point i(Context context) {
        Point position = new Point();
        // Each axis reads -1 until a position has been saved, for example (-1, -1) on first run.
        position.x = j(context).getInt(h, -1);
        position.y = j(context).getInt(i, -1);
        return position;
    }

    public static void a(Context context, int x, int y) {
        j(context).edit().putInt(h, x).putInt(i, y).apply();
    }

    public static List<String> b(Context context) {
        String serializedQueryHistory = j(context).getString(b, "");
        // An empty stored string splits into an empty array, so a fresh install yields an empty
        // history.
        return m.b(Arrays.asList(TextUtils.split(serializedQueryHistory, ",")));
    }

    // Moves the query to the front of the history
    public static void b(Context context, String query) {
        if (!TextUtils.isEmpty(query)) {
            List<String> queries = new ArrayList<>(b(context));
            // remove drops the first equal entry, so a repeated query moves to the front instead
            // of being added twice, and the size stays the same.
            queries.remove(query);
            queries.add(0, query);
            // Example: 20 stored entries plus a new query make 21, so the oldest (last) entry is
            // cut and 20 remain.
            if (queries.size() > l) {
                queries = queries.subList(0, l);
            }
            j(context).edit().putString(b, TextUtils.join(",", m.a(queries))).apply();
        }
    }

    public static void c(Context context, String query) {
        if (!TextUtils.isEmpty(query)) {
            List<String> queries = new ArrayList<>(b(context));
            queries.remove(query);
            j(context).edit().putString(b, TextUtils.join(",", m.a(queries))).apply();
        }
    }

    public static void c(Context context, boolean value) {
        j(context).edit().putBoolean(j, value).apply();
    }

    public static boolean g(Context context) {
        return j(context).getBoolean(j, false);
    }

    public static void d(Context context, boolean value) {
        j(context).edit().putBoolean(k, value).apply();
    }

    public static boolean h(Context context) {
        return j(context).getBoolean(k, false);
    }
}
