/*
 * Checks that FirebaseConfigParser.toMap turns JSON text into plain Java maps and lists all the
 * way down: nested objects become Map, arrays become List, and whole numbers come back as Integer.
 * A JSON null is kept as a key with a null value and is not dropped.
 */
package com.ralsavia.reader.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirebaseConfigParserTest {

    @Test
    public void configTextBecomesPlainNestedMapsAndLists() throws Exception {
        FirebaseConfigParser root = new FirebaseConfigParser(
                "{\"ui\":{\"key_primary_tint_color_1\":\"#FF0000\",\"sizes\":[1,{\"w\":2}]},\"strings\":null}");

        Map<String, Object> map = root.toMap();

        Map<?, ?> ui = (Map<?, ?>) map.get("ui");
        assertEquals("#FF0000", ui.get("key_primary_tint_color_1"));
        List<?> sizes = (List<?>) ui.get("sizes");
        // The expected 1 is boxed as an Integer, so a Long or Double value here would fail the
        // assertion.
        assertEquals(1, sizes.get(0));
        assertEquals(2, ((Map<?, ?>) sizes.get(1)).get("w"));
        assertTrue(map.containsKey("strings"));
        assertNull(map.get("strings"));
        // An array of strings compares equal to an ordinary List of the same strings.
        assertEquals(Arrays.asList("a", "b"), new FirebaseConfigParser("{\"l\":[\"a\",\"b\"]}").toMap().get("l"));
    }
}
