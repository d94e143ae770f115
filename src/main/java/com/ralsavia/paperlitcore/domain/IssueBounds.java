/*
 * Reads the "bounds" string as "x,y,width,height" and turns it into a Rect whose right is x + w
 * and bottom is y + h.
 */
package com.ralsavia.paperlitcore.domain;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.ralsavia.reader.support.JsonDataObject;

public class IssueBounds extends JsonDataObject<IssueBounds> {

    public Rect getBounds() {
        // Example: "10,20,100,50" gives Rect(10, 20, 110, 70).
        String[] parts = TextUtils.split(getStringValue("bounds"), ",");
        Rect rect;
        try {
            int x = Integer.parseInt(parts[0]);
            int y = Integer.parseInt(parts[1]);
            int w = Integer.parseInt(parts[2]);
            int h = Integer.parseInt(parts[3]);
            rect = new Rect(x, y, x + w, y + h);
        } catch (Exception e) {
            Log.e("Ralsavia", "PPIssue.parseBounds - ", e);
            rect = null;
        }
        return rect;
    }
}
