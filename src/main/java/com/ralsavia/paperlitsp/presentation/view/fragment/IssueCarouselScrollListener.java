/*
 * Animates a horizontal issue carousel and opens the issue that ends up centred. On every scroll
 * it rescales and fades each visible child by its offset from a centred slot, records the child
 * whose tag becomes the current IssueModel, and marks a reload pending on the fragment. When
 * scrolling then goes idle, onScrollStateChanged opens that issue once and clears the flag.
 */
package com.ralsavia.paperlitsp.presentation.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsavia.paperlitsp.model.IssueModel;
import com.ralsavia.paperlitsp.presentation.view.ListLayoutProvider;

class IssueCarouselScrollListener extends RecyclerView.OnScrollListener {

  private final MainPublicationIssueSelectionFragment fragment;
  private final ListLayoutProvider panelPresenter;
  private final int tabResourceId;
  private IssueModel currentIssue;

  IssueCarouselScrollListener(
      MainPublicationIssueSelectionFragment fragment,
      ListLayoutProvider panelPresenter,
      int tabResourceId) {
    this.fragment = fragment;
    this.panelPresenter = panelPresenter;
    this.tabResourceId = tabResourceId;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    // If no issue has been recorded yet, the flag stays set, so the next idle state tries again.
    if (fragment.isPendingReload() && newState == RecyclerView.SCROLL_STATE_IDLE) {
      if (currentIssue != null) {
        fragment.setPendingReload(false);
        fragment.openIssue(currentIssue);
      }
    }
  }

  @Override
  public void onScrolled(RecyclerView rv, int dx, int dy) {
    int childCount = rv.getChildCount();
    if (childCount == 0) {
      return;
    }
    // Uses the width of the first visible child for every item.
    View child = rv.getChildAt(0);

    int childWidth = child.getWidth();
    // This is the left edge a child has when centred. Example: a width of 1000 and a child width
    // of 400 give 300. A child at left 300 gets scale 0, full size and alpha 1, while one at left
    // 500 gets (1000-300-500)/400 = 0.5, size 0.95 and alpha 0.75.
    int containerLeft = (rv.getWidth() - childWidth) / 2;

    fragment.setPendingReload(true);
    for (int index = 0; index < childCount; index++) {

      child = rv.getChildAt(index);
      float scale;

      // For children at or left of the slot, scale rises from 0 to 1 over one child width and is 1
      // further left, which shrinks them to 0.9 with alpha 0.5. Children right of the slot use the
      // mirrored formula, which reaches 0 one width to the right.
      if (child.getLeft() <= containerLeft) {

        if (child.getLeft() >= containerLeft - child.getWidth()) {
          scale = ((float) (containerLeft - child.getLeft())) / child.getWidth() * 1.0f;
        } else {
          scale = 1.0f;
        }

        if (scale < 0.1) {
          currentIssue = (IssueModel) child.getTag();
        }

        if (panelPresenter.isAnimated(tabResourceId)) {
          child.setScaleY(1 - 0.1f * scale);
          child.setScaleX(1 - 0.1f * scale);
        }

        child.setAlpha(1 - 0.5f * scale);
      } else {
        if (child.getLeft() <= rv.getWidth() - containerLeft) {
          scale =
              (((float) (rv.getWidth() - containerLeft - child.getLeft())) / child.getWidth())
                  * 1.0f;
        } else {
          scale = 0;
        }

        if (scale > 0.9f) {
          // An item within one tenth of its width right of centre counts as the current issue.
          currentIssue = (IssueModel) child.getTag();
        }

        if (panelPresenter.isAnimated(tabResourceId)) {
          child.setScaleY(0.9f + (0.1f * scale));
          child.setScaleX(0.9f + (0.1f * scale));
        }

        child.setAlpha(0.5f + (0.5f * scale));
      }
    }
  }

}
