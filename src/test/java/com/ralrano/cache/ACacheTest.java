/*
 * Writes a JSONObject and a JSONArray through ACache for the running application. It reads them
 * back by key through fresh ACache.get calls and expects null for a key that was never stored.
 */
package com.ralrano.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrano.app.MPSApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task lists kept in the cache folder for the next start. */
@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void storedListsReadBackFromTheCacheFolder() throws Exception {
        MPSApplication app = MPSApplication.instance();
        ACache.get(app).put("task_list", new JSONObject().put("count", 2).put("name", "安全培训"));
        ACache.get(app).put("task_ids", new JSONArray().put(3).put(4));

        assertEquals("安全培训", ACache.get(app).getAsJSONObject("task_list").getString("name"));
        assertEquals(4, ACache.get(app).getAsJSONArray("task_ids").getInt(1));
        // A key with nothing stored yields null rather than an exception.
        assertNull(ACache.get(app).getAsJSONArray("never_stored"));
    }
}
