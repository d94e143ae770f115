/*
 * Adapter for a list of articles that can also drive an AsymmetricRecyclerView. A LoadMoreAdapter,
 * built in the three-argument constructor, picks view types and creates and binds holders, calling
 * back into this class for item access and binding. View type 2 gets the first-item layout and
 * larger sizes derived from the screen; in the asymmetric grid, position 0 spans two rows and two
 * columns. A tap reports the bound position to the FeedListView.
 */
package com.ralsavia.paperlitsp.presentation.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavia.paperlitcore.domain.Article;
import com.ralsavia.paperlitsp.R;
import com.ralsavia.paperlitsp.util.RalsaviaUtils;
import com.ralsavia.paperlitsp.presentation.view.FeedListView;
import com.ralsavia.paperlitsp.presentation.view.component.CachedUrlImageView;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric.AsymmetricAdapter;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric.AsymmetricItem;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewasymmetric.AsymmetricRecyclerView;
import com.ralsavia.paperlitsp.presentation.view.component.recyclerviewpager.RecyclerPagerAdapter;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.PPTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedListAdapter extends AsymmetricAdapter implements ItemCallbacks, ItemFactory {

  private Context context;
  private List<Article> articles;
  private RecyclerView recyclerView;
  private FeedListView feedView;
  private RecyclerPagerDelegate delegate;

  /**
   * This constructor leaves articles, recyclerView, feedView and delegate null, so the delegating
   * methods work only after the three-argument constructor.
   */
  public FeedListAdapter(Context context) {
    super();
    this.context = context;
  }
  public FeedListAdapter(Context context, final RecyclerView aRecyclerView, FeedListView repositoryScreen) {
    this(context);
    // Starts with an empty list, so addLoadingItem works before setArticles is called.
    this.articles = new ArrayList<>();
    this.recyclerView = aRecyclerView;
    this.feedView = repositoryScreen;
    delegate = new LoadMoreAdapter(context, aRecyclerView, this, this);
  }

  @Override public int getItemViewType(int aPosition) {
    return delegate.getItemViewType(aPosition);
  }

  @Override public void setListener(Callback aCallback) {
    delegate.setListener(aCallback);
  }
  @Override public void start() {
    delegate.start();
  }
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return delegate.createViewHolder(parent, viewType);
  }
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    delegate.bindViewHolder(holder, position);
  }
  @Override public void stop() {
    delegate.stop();
  }

  /**
   * Replaces the list without notifying the RecyclerView. A null list gives a count of 0, but
   * addLoadingItem would then fail.
   */
  public void setArticles(List<Article> articles) {
    this.articles = articles;
  }

  @Override public int getItemCount() {
    return articles != null ? articles.size() : 0;
  }

  @Override public Object getItem(int position) {
    return articles.get(position);
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Reads the current full display size each time a holder is created; the sizes below come from
    // it.
    wm.getDefaultDisplay().getMetrics(metrics);

    // Which positions get view type 2 is decided by the delegate in getItemViewType.
    boolean isTop = viewType == 2;

    boolean isAsymmetric = recyclerView instanceof AsymmetricRecyclerView;

    View v = inflater.inflate(getLayoutId(isTop), parent, false);
    RecyclerView.LayoutParams params = createLayoutParams(metrics, isTop, isAsymmetric);
    if (params != null) {
      v.setLayoutParams(params);
    }

    return new FeedViewHolder(v);
  }

  private int getLayoutId(boolean isTop) {
    return isTop ? R.layout.feed_list_first_item : R.layout.feed_list_item;
  }

  /**
   * With a 1080x1920 display: a top item gets 540x960 in the asymmetric grid and MATCH_PARENT x
   * 640 otherwise. Any other item gets 360x640 in the grid, and null otherwise, which keeps the
   * layout's own params. Integer division truncates.
   */
  private RecyclerView.LayoutParams createLayoutParams(DisplayMetrics metrics, boolean isTop, boolean isAsymmetric) {
    RecyclerView.LayoutParams params = null;
    if (isTop) {
      params = isAsymmetric ? new RecyclerView.LayoutParams(metrics.widthPixels / 2, metrics.heightPixels / 2) : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, metrics.heightPixels / 3);
    } else {
      if (isAsymmetric) {
        params = new RecyclerView.LayoutParams(metrics.widthPixels / 3, metrics.heightPixels / 3);
      }
    }
    return params;
  }

  @Override
  public RecyclerPagerAdapter.PageHolder createPagerHolder(LayoutInflater inflater, ViewGroup parent) {
    return null;
  }
  @Override public void bindItemHolder(RecyclerView.ViewHolder holder, final int position) {
    // Assumes a real article here; the null loading placeholder would throw in bindTitle.
    Article article = articles.get(position);
    FeedViewHolder viewHolder = (FeedViewHolder) holder;

    bindTitle(article, viewHolder);
    bindAuthor(article, viewHolder);
    bindDate(article, viewHolder);
    bindThumb(article, viewHolder);
    bindClick(position, viewHolder);
  }

  private void bindTitle(Article article, FeedViewHolder viewHolder){
    viewHolder.feedTitle.setText(article.getTitle());
    viewHolder.feedDescription.setText(article.getAbstract());
  }

  private void bindAuthor(Article article, FeedViewHolder viewHolder){
    PPTextView authorLabel = viewHolder.feedAuthor;
    if (article.getAuthor() != null) {
      // The author is put into the feed_author format string; with no author the label is hidden,
      // not left blank.
      authorLabel.setText(String.format(context.getString(R.string.feed_author), article.getAuthor()));
      authorLabel.setVisibility(View.VISIBLE);
    } else {
      authorLabel.setVisibility(View.GONE);
    }
  }
  private void bindDate(Article article, FeedViewHolder viewHolder){
    PPTextView dateLabel = viewHolder.feedDate;
    // If the date cannot be parsed, the result is null and the date label is hidden.
    Date date = RalsaviaUtilities.parseDateTime(article.getDate());
    if (date != null) {
      String formattedDate = RalsaviaUtils.formatDate(context, date);
      dateLabel.setText(formattedDate);
      dateLabel.setVisibility(View.VISIBLE);
    } else {
      dateLabel.setVisibility(View.GONE);
    }
  }

  private void bindThumb(Article article, FeedViewHolder viewHolder){
    CachedUrlImageView img = viewHolder.feedThumb;

    Uri imageUri = article.getImageUri();
    img.setImageURI(imageUri);

    boolean hasUri = imageUri != null && !TextUtils.isEmpty(imageUri.getHost());
  }

  /**
   * The click reports the position as it was when this holder was bound.
   */
  private void bindClick(final int position, FeedViewHolder viewHolder){
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        feedView.setSelectedIndex(position);
      }
    });
  }



  @Override
  public AsymmetricItem getAsymmetricItem(final int position) {
    return new AsymmetricItem()
    {
      @Override
      public int getRowSpan() {
          // Position 0 spans two rows; every other position spans one.
          switch(position){
              case 0:
                  return 2;
              default:
                  return 1;
          }
      }

      @Override
      public int getColumnSpan() {

          // Position 0 also spans two columns, so the first article fills a 2x2 cell.
          switch(position){
              case 0:
                  return 2;
              default:
                  return 1;
          }
      }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    };
  }

  @Override public void addLoadingItem() {
    // A null entry marks the loading row.
    articles.add(null);
  }
  @Override public void removeLoadingItem(int position) {
    // Removes by index, so the caller must pass the placeholder's current position.
    articles.remove(position);
  }

  /**
   * Static, so it holds no reference to the adapter; ButterKnife fills its five views.
   */
  public static class FeedViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.feed_title) PPTextView feedTitle;
    @BindView(R.id.feed_description) PPTextView feedDescription;
    @BindView(R.id.feed_date) PPTextView feedDate;
    @BindView(R.id.feed_author) PPTextView feedAuthor;
    @BindView(R.id.feed_thumb) CachedUrlImageView feedThumb;

    public FeedViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);
    }
  }

}
