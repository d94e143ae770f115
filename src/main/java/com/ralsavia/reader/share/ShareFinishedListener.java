package com.ralsavia.reader.share;

/**
 * Notified when a share operation has ended.
 */
public interface ShareFinishedListener {

    /**
     * Called once the share has ended.
     */
    void onFinished();
}
