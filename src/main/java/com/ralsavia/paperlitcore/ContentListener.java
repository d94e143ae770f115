/*
 * Callback contract for content loading, adding a completion signal and a per-item result to the
 * Twitter response listener it extends.
 */
package com.ralsavia.paperlitcore;

import com.ralsavia.paperlitcore.util.SocialConnector;
import com.ralsavia.reader.share.TwitterResponseListener;

public interface ContentListener extends TwitterResponseListener {
    void onComplete();

    void onResult(SocialConnector twitterItem);
}
