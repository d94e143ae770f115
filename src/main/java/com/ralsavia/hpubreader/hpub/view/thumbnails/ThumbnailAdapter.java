package com.ralsavia.hpubreader.hpub.view.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsavia.hpubreader.R;
import com.ralsavia.hpubreader.hpub.BookJson;
import com.ralsavia.hpubreader.parser.HpubUtils;
import com.ralsavia.reader.model.favorites.FavoriteItem;
import com.ralsavia.reader.model.favorites.FavoritesList;

import java.io.File;

/**
 * Thumbnail adapter class.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * Binds one thumbnail per page content entry, with a ribbon for bookmarked pages.
     */
    public static final String TAG = ThumbnailAdapter.class.getSimpleName();

    private String publicationId;
    private FavoritesList bookmarkStore;
    private BookJson bookJson;
    private String bookKey;
    private String issueDir;
    private String issueId;
    private ThumbnailAdapterListener listener;

    //This holds all the public details (ie other than the actual image) of a given thumbnail
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnailView;
        ImageView bookmarkRibbon;
        TextView pageNumberView;
        String contentName; //the technical content name of the page

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            bookmarkRibbon = (ImageView) itemView.findViewById(R.id.bookmark_ribbon);
            pageNumberView = (TextView) itemView.findViewById(R.id.page_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            //notify the listener
            listener.onThumbnailSelected(getAdapterPosition());
        }
    }

    public interface ThumbnailAdapterListener {
        void onThumbnailSelected(int id);
    }

    public ThumbnailAdapter(String publicationId, String mIssueID, String bookKey, BookJson bookJson, String issueDir, FavoritesList favoritesList, ThumbnailAdapterListener listener) {
        this.publicationId = publicationId;
        this.issueId = mIssueID;
        this.bookKey = bookKey;
        this.bookJson = bookJson;
        this.issueDir = issueDir;
        this.bookmarkStore = favoritesList;
        this.listener = listener;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createThumbnailViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        bindThumbnail(holder, position);
    }

    @Override
    public int getItemCount() {
        // Item count equals the content list size; a null content list would throw here.
        return bookJson.getContents().size();
    }

    /**
     * Creates thumbnail view holder
     */
    public ThumbnailViewHolder createThumbnailViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_reader_thumbnail_view, parent, false);

        return new ThumbnailViewHolder(view);
    }

    /**
     * Binds specified page content to thumbnail view holder
     */
    public void bindThumbnail(ThumbnailViewHolder holder, int position) {

        //get the page content name
        String content = bookJson.getContents().get(position);

        //Thumbnails are in the issueDir, plus the same path as its non-thumbnail page, hence we use the page content
        String path = HpubUtils.buildThumbnailPath(issueDir, content);  //full path of the thumbnail

        File thumbnailFile = new File(path);
        // If the thumbnail file is missing the old bitmap stays, so a recycled holder may show
        // another page's image.
        if (thumbnailFile.exists()) {

            //get the thumbnail bitmap
            Bitmap myBitmap = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath());
            holder.thumbnailView.setImageBitmap(myBitmap);
        }

        // Shows the zero-based position, not a one-based page number.
        holder.pageNumberView.setText(String.valueOf(position));

        // The red tint is set on every bind; only the visibility depends on the bookmark.
        holder.bookmarkRibbon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        if (isBookmarked(position))
            holder.bookmarkRibbon.setVisibility(View.VISIBLE);
        else
            holder.bookmarkRibbon.setVisibility(View.GONE);

        // Set last so the holder always carries the content name of its current position.
        holder.contentName = content;
    }

    /**
     * Whether specified page is bookmarked
     */
    private boolean isBookmarked(int position) {

        //get the URI of the issue page that this thumbnail represents
        //The position is shifted by 2 to get the page index
        String issueUri = FavoriteItem.buildUri(publicationId, issueId, position - 2, bookKey, bookJson.isPreviewEnabled());

        //find the bookmark that matches this page, if any
        FavoriteItem thumb = HpubUtils.findBookmark(bookmarkStore, issueUri);

        //If present, then it's bookmarked
        return thumb != null;
    }
}
