package com.ralsavia.paperlitcore.configuration;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {

    @Test
    public void liveUpdatesHaveTheirFlattenedTemplatesAndStringsRebuiltAtEveryLevel() throws Exception {
        JSONObject update = new JSONObject("{\"ui\":{\"templates\":\"[grid,list]\","
                + "\"strings\":{\"en\":\"{title=News,back=Back}\",\"de\":{\"title\":\"Nachrichten\"}}},"
                + "\"reader\":{\"nested\":{\"templates\":[\"pdf\"]}},\"version\":3}");

        new ConfigJsonParser().parse(update);

        JSONObject ui = update.getJSONObject("ui");
        assertEquals("[\"grid\",\"list\"]", ui.getJSONArray("templates").toString());
        assertEquals("News", ui.getJSONObject("strings").getJSONObject("en").getString("title"));
        assertEquals("Back", ui.getJSONObject("strings").getJSONObject("en").getString("back"));
        assertEquals("Nachrichten", ui.getJSONObject("strings").getJSONObject("de").getString("title"));
        assertEquals("[\"pdf\"]", update.getJSONObject("reader").getJSONObject("nested").getJSONArray("templates").toString());
        assertEquals(3, update.getInt("version"));
    }
}
