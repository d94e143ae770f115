/*
 * Drives a slideshow on one PageSource by posting delayed page changes to the main looper. start
 * copies direction, stop rule and duration from a PlaySlideShowAction and schedules the first
 * check. Each check asks the owner for its page index, and each change renders a page and then
 * schedules the next check after the interval. end clears the state and calls the stored callback
 * once, while cancel only clears running and the pending posts.
 */
package com.ralsavia.folioreader.action;

import android.content.Context;
import android.os.Handler;

import com.ralsavia.folioreader.view.PageSource;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.ResultCallback;

public class SlideShowTimer {
        /**
         * Completion callback for the current run; it is cleared in end, so it fires at most once
         * per start.
         */
        private ResultCallback callback;
        private float duration;
        private final Handler handler;
        private long interval = 0;
        /**
         * Stays -1 until the first check of a run sets it; it then stays fixed until end.
         */
        private int index = -1;
        private final PageSource owner;
        private boolean reverse;
        private boolean running = false;
        private boolean stopAtEnd;

        public SlideShowTimer(PageSource owner) {
            this.owner = owner;

            Context context = PPApplication.getInstance().getApplicationContext();
            // Posts run on the main thread, so advance and the render callbacks run there.
            handler = new Handler(context.getMainLooper());
        }

        public void start(PlaySlideShowAction data, long delay, long interval, ResultCallback callback) {
            Logger.debug("PlaySlideShowActionTimer.start() " + owner + " " + owner.hashCode());
            reverse = data.isReverse();
            stopAtEnd = data.isStopAtEnd();
            duration = data.getDuration();
            this.interval = interval;
            index = -1; // init state
            running = true;
            this.callback = callback;

            checkNextState(delay);
        }

        private void checkNextState(long delay) {
            Logger.debug(String.format("PlaySlideShowActionTimer " + hashCode() + " checkNextState of " + owner.hashCode(), this));
            if (!running) {
                end();
                return;
            }

            // The run ends when the owner returns -1, or an index equal to the one fixed at the
            // first check.
            int pageIndex = owner.getPageIndex(reverse, stopAtEnd);
            if (shouldChange(pageIndex)) {
                if (index == -1) {
                    index = computeIndex();
                }
                scheduleNextChange(delay);
            } else {
                end();
            }
        }

        private int computeIndex() {
            int pageCount = owner.getPages().size();
            // With 5 pages, forward gives 1 and reverse gives 3; with no pages it is 0.
            int startIndex;
            if (pageCount < 1) {
                startIndex = 0;
            } else if (reverse) {
                startIndex = pageCount - 2;
            } else {
                startIndex = 1;
            }
            return startIndex;
        }

        private boolean shouldChange(int pageIndex) {
            return pageIndex != -1 && (index == -1 || index != pageIndex);
        }

        private void end() {
            Logger.debug(String.format("PlaySlideShowActionTimer " + hashCode() + " onSlideshowEnd of " + owner.hashCode(), this));
            index = -1;
            running = false;
            if (callback != null) {
                callback.onResult(null);
                callback = null;
            }
        }

        private void scheduleNextChange(long delay) {
            Logger.debug(String.format("PlaySlideShowActionTimer " + hashCode() + " scheduleNextStateChange on " + owner.hashCode(), this));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advance();
                }
            }, delay);
        }

        private void advance() {
            if (!running) {
                end();
                return;
            }

            owner.renderPage(reverse, stopAtEnd, duration, new ResultCallback() {
                @Override
                public void onResult(Object ignore) {
                    Logger.debug(String.format("PlaySlideShowActionTimer " + hashCode() + " nextState set on " + owner.hashCode(), this));
                    // A cancel made during the render is seen here and ends the run instead of
                    // scheduling another change.
                    if (running) {
                        checkNextState(SlideShowTimer.this.interval);
                    } else {
                        end();
                    }
                }
            });
        }

        public void cancel() {
            Logger.debug("PlaySlideShowActionTimer.cancel() " + owner);
            // Does not call end itself: a pending advance is removed, and the callback is called
            // only if a render already under way completes afterwards.
            running = false;
            handler.removeCallbacksAndMessages(null);
        }

        boolean isRunning() {
            return running;
        }
    }
