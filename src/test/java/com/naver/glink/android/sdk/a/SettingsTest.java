/*
 * Checks values saved through g's static calls and read back on the application context: a channel
 * code, a game user, the search query history, four flags and a point. Each test starts from the
 * defaults checked in flagsAndWidgetPositionDefaults. The tests rely on that clean state, since
 * none of them resets anything.
 */
package com.naver.glink.android.sdk.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void channelCodeAndGameUser() {
        g.a(context, "ch-1");
        assertEquals("ch-1", g.a(context));

        // Given an empty id and name, the stored user is expected to come back with a fixed name
        // in place of the empty one, and a(context) true.
        g.a(context, new g.a("", ""));
        assertEquals("게임 ID", g.c(context).b);
        assertTrue(g.c(context).a(context));

        g.a(context, new g.a("user-7", "Nickname"));
        g.a gameUser = g.c(context);
        assertEquals("user-7", gameUser.a);
        assertEquals("Nickname", gameUser.b);
        // a(context) is false here and turns true after d(context, "user-7") without re-reading
        // the user, so it checks stored state at the moment it is called.
        assertFalse(gameUser.a(context));
        g.d(context, "user-7");
        assertTrue(gameUser.a(context));
    }

    @Test
    public void queryHistoryKeepsEachQueryOnceNewestFirst() {
        g.b(context, "sword");
        g.b(context, "shield, gold");
        g.b(context, "sword");
        g.b(context, "");
        // Trace: [sword], then [shield, gold; sword], then sword moves back to the front, and the
        // empty query is ignored.
        assertEquals(Arrays.asList("sword", "shield, gold"), g.b(context));

        g.c(context, "sword");
        assertEquals(Arrays.asList("shield, gold"), g.b(context));
    }

    @Test
    public void queryHistoryHoldsTwenty() {
        for (int i = 1; i <= 21; i++) {
            // 21 queries go in against a limit of 20, so q1, the oldest, is dropped; q21 is first
            // and q2 is last.
            g.b(context, "q" + i);
        }
        List<String> history = g.b(context);
        assertEquals(20, history.size());
        assertEquals("q21", history.get(0));
        assertEquals("q2", history.get(19));
    }

    @Test
    public void flagsAndWidgetPositionDefaults() {
        assertTrue(g.e(context));
        assertTrue(g.f(context));
        assertFalse(g.g(context));
        assertFalse(g.h(context));
        // (-1, -1) is the default point returned before any position has been stored.
        assertEquals(new Point(-1, -1), g.i(context));

        g.a(context, false);
        g.b(context, false);
        g.c(context, true);
        g.d(context, true);
        // Saves x 10 and y 20, which come back as the point checked below.
        g.a(context, 10, 20);
        assertFalse(g.e(context));
        assertFalse(g.f(context));
        assertTrue(g.g(context));
        assertTrue(g.h(context));
        assertEquals(new Point(10, 20), g.i(context));
    }
}
