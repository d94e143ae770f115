/*
 * Runs a list of child actions built from nested action elements and reports completion through
 * one callback. In SEQUENCE mode a SequenceRunner runs them one after another; otherwise they all
 * start at once on separate AsyncTasks. The type attribute picks the mode and defaults to
 * SEQUENCE, and cancel is passed down to every child.
 */
package com.ralsavia.folioreader.action;

import android.os.AsyncTask;

import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.FolioContainer;
import com.ralsavia.folioreader.FolioItem;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.folioreader.overlay.OverlayData;
import com.ralsavia.reader.model.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("ConstantConditions")
public class ActionGroup extends Action implements FolioContainer {

    private final ArrayList<Action> children;
    private final Folio.PlaybackMode type;

    public ActionGroup(OverlayData context, Element element) {
        super(context, element);

        // Any mode other than SEQUENCE is run in parallel by doAction.
        type = XmlUtils.getEnumAttribute(element, "type", Folio.PlaybackMode.SEQUENCE, Folio.PlaybackMode.class);

        children = new ArrayList<>();
        // getElementsByTagName matches descendants at any depth, so action elements inside a
        // nested actiongroup are collected here too, while actiongroup elements themselves are not
        // matched.
        NodeList actions = element.getElementsByTagName("action");
        for (int i = 0; i < actions.getLength(); i++) {
            Action action = Action.create(context, (Element) actions.item(i));
            // Elements that create rejects give null and are skipped, so children never holds
            // null.
            if (action != null) {
                children.add(action);
            }
        }
    }

    @Override
    public List<? extends FolioItem> getChildren() {
        return children;
    }

    @Override
    protected void doAction(final ResultCallback<Object> callback) {
        if (children != null && !children.isEmpty()) {
            if (type == Folio.PlaybackMode.SEQUENCE) {
                runSequence(callback);
            } else {
                runParallel(callback);
            }
        } else {
            // A group with no children completes at once with a null result.
            callback.onResult(null);
        }
    }

    private void runSequence(ResultCallback callback) {
        new SequenceRunner(host, callback, children).start();
    }

    /**
     * Each child runs on its own AsyncTask; the callback is called when the last child ends.
     */
    private void runParallel(final ResultCallback<Object> callback) {
        // Starts at the child count; with three children, the third callback brings it to zero and
        // fires the group callback once.
        final AtomicInteger running = new AtomicInteger(children.size());
        ResultCallback<Object> childEnded = new ResultCallback<Object>() {
            @Override
            public void onResult(Object res) {
                if (running.decrementAndGet() == 0) {
                    callback.onResult(null);
                }
            }
        };
        for (final Action action : children) {
            // doInBackground returns as soon as run has started the child's ActionRunner, and
            // childEnded is the callback handed to that runner.
            new ActionTask(action, childEnded).execute();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Children are cancelled after the group's own cancel, so any child still running is
        // stopped as well.
        for (final Action a : children) {
            a.cancel();
        }
    }

    private static class ActionTask extends AsyncTask<Void, Void, Void> {

        private final Action action;
        private final ResultCallback<Object> callback;

        private ActionTask(Action action, ResultCallback<Object> callback) {
            this.action = action;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runAction(params);
        }

        protected Void runAction(Void... params) {
            action.run(callback);
            return null;
        }
    }
}
