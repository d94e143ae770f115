/*
 * Drives the content plugins by hand against two tagged web views in a Robolectric activity. The
 * reader page registers, and the writer page sets, clears, unregisters or releases. Each plugin
 * run gets the activity, a JSON array of arguments and a result listener. Only the listeners
 * handed to registration feed the shared heard list, so its printed form shows which field names
 * reached registered pages and in what order.
 */
package com.ralsavia.reader.support.content;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;

import com.ralsavia.gap.cache.ClearContentPlugin;
import com.ralsavia.gap.cache.RegisterContentPlugin;
import com.ralsavia.gap.cache.ReleaseContentPlugin;
import com.ralsavia.gap.cache.SetContentFieldsPlugin;
import com.ralsavia.gap.cache.UnregisterContentPlugin;
import com.ralsavia.paperlitsp.AppStart;
import com.ralsavia.reader.support.EmptyCallbacks;
import com.ralsavia.reader.support.JsonResultListener;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Content fields shared between web views through the JavaScript content commands: a page that
 * registered for a content id hears the name of each field another page sets on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFieldsTest {

    private Activity activity;
    private WebView reader;
    private WebView writer;
    /**
     * Shared by every registration in a test, including those of an extra page, so it holds
     * everything that any registered page heard.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Wraps a list as a result listener that keeps only non-empty string results. With a null list
     * every result is thrown away, which keeps the writer's own replies out of heard.
     */
    private static JsonResultListener collect(final List<String> into) {
        return new EmptyCallbacks() {
            @Override
            public void onStringResult(String result) {
                if (into != null && result.length() > 0) {
                    into.add(result);
                }
            }
        };
    }

    private WebView page() {
        WebView view = new WebView(activity);
        // The ContentTag is what the plugins act on; the last test checks that a view without one
        // hears nothing.
        view.setTag(new ContentTag());
        return view;
    }

    private void register(WebView view, String id) {
        new RegisterContentPlugin(view).run(activity, new JSONArray().put(id), collect(heard));
    }

    private void setFields(String id, String... fields) {
        JSONArray names = new JSONArray();
        for (String field : fields) {
            names.put(field);
        }
        // Arguments go as [id, [field, ...]], and the writer page always does the setting.
        new SetContentFieldsPlugin(writer).run(activity, new JSONArray().put(id).put(names), collect(null));
    }

    @Before
    public void setUp() throws Exception {
        // The app's services bound as Android binds them (the start does the same).
        AppStart.bindServices();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reader = page();
        writer = page();
    }

    @Test
    public void aRegisteredPageHearsEachFieldSetOnItsContent() {
        register(reader, "story-1");

        setFields("story-1", "title", "body");
        // No page registered for story-2, so this field reaches nobody, and heard holds only the
        // two story-1 fields in the order they were set.
        setFields("story-2", "title");

        assertEquals("[title, body]", heard.toString());
    }

    @Test
    public void aLateRegistrationHearsTheFieldsAlreadySetUntilTheyAreCleared() {
        setFields("story-1", "title");
        register(reader, "story-1");
        assertEquals("[title]", heard.toString());

        new ClearContentPlugin(writer).run(activity, new JSONArray().put("story-1"), collect(null));
        // A fresh page registering after the clear adds nothing, so heard still shows only the
        // field heard before the clear.
        register(page(), "story-1");
        assertEquals("[title]", heard.toString());
    }

    @Test
    public void unregisteredAndReleasedPagesHearNothingMore() {
        register(reader, "story-1");
        register(reader, "story-2");

        new UnregisterContentPlugin(reader).run(activity, new JSONArray().put("story-1"), collect(null));
        setFields("story-1", "title");
        assertEquals("[]", heard.toString());

        // An empty argument array is enough: release drops every registration the page still
        // holds, here story-2.
        new ReleaseContentPlugin(reader).run(activity, new JSONArray(), collect(null));
        setFields("story-2", "title");
        assertEquals("[]", heard.toString());
    }

    @Test
    public void viewsWithoutAContentTagAreLeftAlone() {
        WebView plain = new WebView(activity);
        // Its listener collects into heard like the others, so the empty result below comes from
        // the missing tag alone.
        new RegisterContentPlugin(plain).run(activity, new JSONArray().put("story-1"), collect(heard));
        setFields("story-1", "title");

        assertEquals("[]", heard.toString());
    }
}
