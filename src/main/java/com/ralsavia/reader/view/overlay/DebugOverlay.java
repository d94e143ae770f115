/*
 * Shows the five most recent debug messages in five text views at the bottom right of the screen,
 * oldest first. addMessage keeps a rolling list of five and posts each entry to its view, so it
 * can be called from any thread.
 */
package com.ralsavia.reader.view.overlay;

import android.view.Gravity;
import android.widget.TextView;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.service.AdService;

import java.util.ArrayList;
import java.util.List;

public class DebugOverlay extends OverlayView {

    private TextView infoView1;
    private TextView infoView2;
    private TextView infoView3;
    private TextView infoView4;
    private TextView infoView5;

    /**
     * Starts with five placeholders so addMessage can read indexes 0 to 4 from the first call.
     */
    private final List<String> msgList = new ArrayList<String>() {
        {
            add("WAITING");
            add("WAITING");
            add("WAITING");
            add("WAITING");
            add("WAITING");
        }
    };

    public DebugOverlay(AdService service) {
        super(service, R.layout.debug_overlay);
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.BOTTOM | Gravity.RIGHT;
    }

    @Override
    protected void onViewInflated() {
        infoView1 = (TextView) findViewById(R.id.textview_info1);
        infoView2 = (TextView) findViewById(R.id.textview_info2);
        infoView3 = (TextView) findViewById(R.id.textview_info3);
        infoView4 = (TextView) findViewById(R.id.textview_info4);
        infoView5 = (TextView) findViewById(R.id.textview_info5);
    }

    @Override
    protected void onShow() {
        for (int i = 0 ; i < 5; i++)
            addMessage("WAITING");
    }

    public void addMessage(String message) {
        // The superclass constructor calls onShow before this field is initialised, so at that
        // point the list is null and nothing is posted. The initializer then fills it with five
        // placeholders.
        if (msgList != null) {

            // Dropping the oldest entry before adding keeps the size at five: with A to E held,
            // adding F leaves B to F.
            if (msgList.size() == 5) {
                msgList.remove(0);
            }

            msgList.add(message);

            postText(infoView1, msgList.get(0));
            postText(infoView2, msgList.get(1));
            postText(infoView3, msgList.get(2));
            postText(infoView4, msgList.get(3));
            postText(infoView5, msgList.get(4));
        }
    }

    private void postText(final TextView textView, final String text) {
        textView.post(new Runnable() {

            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }
}
