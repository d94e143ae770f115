package com.ralsavia.folioreader.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.folioreader.AssetData;
import com.ralsavia.folioreader.ContentStackData;
import com.ralsavia.folioreader.Folio;
import com.ralsavia.folioreader.PPFolioReaderActivity;
import com.ralsavia.folioreader.PageBounds;
import com.ralsavia.folioreader.PageSize;
import com.ralsavia.folioreader.R;
import com.ralsavia.folioreader.content.ContentResource;
import com.ralsavia.folioreader.helper.XmlUtils;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.view.BitmapCache;

import java.util.List;

/**
 * Adapter that shows the thumbnails of a folio's content stacks.
 */
public class FolioThumbnailAdapter extends BaseAdapter {

    /** Reference to the containing activity, used for filling grid cell. */
    private final PPFolioReaderActivity activity;
    /** The datasource of this adapter. */
    private final List<ContentStackData> items;
    /** The height of the containing view port; used for lower cell centering. */
    private final int viewportHeight;
    /** Whether to display content or thumbnails. */
    private final boolean showContent;
    /** The area containing all page cells. */
    private LinearLayout rowView;
    /** The usual bitmap cache. */
    private final BitmapCache bitmapCache = new BitmapCache(2048);

    /**
     * @param activity The activity that hosts GridView instance.
     * @param viewportHeight Height of the visible area.
     * @param data The folio data.
     * @param pageType Type of the thumbnail being displayed.
     */
    public FolioThumbnailAdapter(final PPFolioReaderActivity activity, final int viewportHeight,
                            List<ContentStackData> data, final int pageType) {
        super();

        this.items = data;
        this.activity = activity;
        // Only page type 1 means thumbnails. Every other type shows content renditions.
        this.showContent = pageType != 1;
        this.viewportHeight = viewportHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID comes from the item's hashCode. Distinct IDs rely on that hash being distinct.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ThumbnailHolder thumbnailHolder = obtainHolder(view, group);

        ContentStackData data = items.get(position);
        List<AssetData> assets = data.getAssets();

        // Layouts without a lower container get their assets added directly, with no sizing or
        // scrolling.
        if (thumbnailHolder.lowerLayout != null) {
            // Clear cell contents.
            thumbnailHolder.lowerLayout.removeAllViews();

            // Size lower container to fit assets.
            LinearLayout.LayoutParams params = buildLayoutParams(data);
            thumbnailHolder.lowerLayout.setLayoutParams(params);

            // Fill in thumbnail images and remember the offset of the current
            // item.
            float thumbnailHeight = fillThumbnails(data, assets, thumbnailHolder.lowerLayout);

            // Scroll so that the current item sits a third down the visible area.
            int scrollY = (int) (thumbnailHeight - viewportHeight / 3);
            thumbnailHolder.scrollLayout.scrollTo(0, scrollY);
        } else {
            fillThumbnails(data, assets, thumbnailHolder.scrollLayout);
        }

        return thumbnailHolder.scrollLayout;
    }

    /** Holder calculated once the view is inflated. */
    private static class ThumbnailHolder {
        LinearLayout scrollLayout;
        LinearLayout lowerLayout;
    }

    /**
     * Initializes/obtains the holder object used by the current view.
     * @param view the present thumbnail view.
     * @param group the parent view group of the thumbnail view.
     * @return the cached/created holder for the given view.
     */
    private ThumbnailHolder obtainHolder(View view, ViewGroup group) {
        ThumbnailHolder holder;

        if (view == null) {
            holder = new ThumbnailHolder();

            // The new row is stored in a shared field, and its tag lets recycled views reuse the
            // holder.
            rowView = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.reader_thumbnail_container_folio, group, false);
            LinearLayout lowerLayout = (LinearLayout) rowView.findViewById(R.id.reader_thumbnail_lower_layout);

            holder.scrollLayout = rowView;
            holder.lowerLayout = lowerLayout;
            rowView.setTag(holder);
        } else {
            holder = (ThumbnailHolder) view.getTag();
        }

        return holder;
    }

    /**
     * Iterates asset set and triggers creation of asset cell.
     * @param data ContentStackData.
     * @param assets List of AssetData.
     * @param layout Cell container.
     * @return The top offset of the currently selected thumbnail.
     */
    public float fillThumbnails(final ContentStackData data, final List<AssetData> assets,
                                final LinearLayout layout) {
        // The current y position.
        float currentY = 0;
        if (assets != null && assets.size() > 0) {
            // The first asset's cell height is used for the whole page: the offset is the current
            // page index times that height in pixels, sized as in addThumbnail. For example,
            // index 3 with cells of 200 px gives 600. It stays 0 when the size is unknown.
            PageSize size = resourceSize(XmlUtils.findFirstOfKind(assets.get(0).getRenditions(),
                    Folio.ViewType.THUMBNAIL));
            if (data.getCurrentIndex() != 0 && size != null) {
                double height = (float) (thumbnailWidth() / size.getWidth()) * size.getHeight();
                currentY = data.getCurrentIndex() * dpToPx((int) height);
            }

            for (AssetData asset : assets) {
                addThumbnail(asset, layout);
            }
        }
        return currentY;
    }

    /**
     * Constructs the parameter object detailing the size of the underlying
     * page/spread asset.
     * @param data the contentstack data holding various model copies.
     * @return Width and height of layout.
     */
    private LinearLayout.LayoutParams buildLayoutParams(final ContentStackData data) {
        int width = 0;
        int height = 0;
        List<PageBounds> regions = data.getRegions();
        // With no regions, the lower container gets 0 by 0 layout params.
        if (regions != null && !regions.isEmpty()) {
            PageBounds bounds = regions.get(0);
            Rect sourceSize = showContent ? bounds.getContentRect() : bounds.getThumbnailRect();
            int thumbnailWidth = thumbnailWidth();
            int scaledHeight = scaledHeight(thumbnailWidth, sourceSize);
            width = (int) dpToPx(thumbnailWidth);
            height = (int) dpToPx(scaledHeight);
        }

        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * @return Width of thumbnail image.
     */
    private int thumbnailWidth() {
        boolean isPhone = RalsaviaUtilities.getDisplayType(activity).equals(PPApplication.DisplayType.DISPLAY_PHONE);
        // The width is in dp. Content uses 150 on phones and 256 otherwise; thumbnails use 100 on
        // phones and 192 otherwise.
        return showContent ? isPhone ? 150 : 256 : isPhone ? 100 : 192;
    }

    /**
     * Converts from dp to px using the display metrics.
     * @param width the value in density independent pixel.
     * @return the pixel equivalent.
     */
    private float dpToPx(int width) {
        float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel when cast. For example, 150 dp at density 2 gives
        // 300.5, which becomes 300.
        return width * scale + 0.5f;
    }

    /**
     * Calculates the required height for this image.
     * @param width the dp width of this image.
     * @param size The original PDI.
     * @return dp height of this image.
     */
    private int scaledHeight(int width, Rect size) {
        // For example, width 150 with a 600 by 800 rect gives 150 / 600 * 800 = 200. A zero-width
        // rect yields infinity before the cast.
        return (int) ((float) width / size.width() * size.height());
    }

    /**
     * Creates or customizes the thumbnail view for this asset.
     * @param asset the model of the asset.
     * @param container container of the view.
     */
    private void addThumbnail(AssetData asset, LinearLayout container) {
        // Only assets whose content flag matches this adapter's mode get a cell.
        if (asset.isDisplayedAsContent() == showContent) {
            ContentResource thumbnail = XmlUtils.findFirstOfKind(asset.getRenditions(),
                    Folio.ViewType.THUMBNAIL);
            PageSize pageSize = resourceSize(thumbnail);
            if (pageSize != null) {
                double width = thumbnailWidth();
                // Keeps the thumbnail's proportions at the fixed dp width. For example, a 200 by
                // 300 thumbnail at width 100 gives height 150.
                double height = (float) (width / pageSize.getWidth()) * pageSize.getHeight();
                // Convert the thumbnail size to pixels.
                float pixelWidth = dpToPx((int) width);
                float pixelHeight = dpToPx((int) height);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pixelWidth, (int) pixelHeight);
                ImageView pageView = new ImageView(activity);
                pageView.setLayoutParams(params);
                pageView.setScaleType(ImageView.ScaleType.FIT_START);
                container.addView(pageView);
                final String path = thumbnail.getSource();
                // See if we have the bitmap cached...
                Bitmap bmp = bitmapCache.get(path);
                if (bmp == null) {
                    loadBitmapAsync(pageView, path);
                } else {
                    pageView.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Retrieves a size instance for the given resource.
     * @param resource the resource whose size is queried.
     * @return the size of the resource or null if not available.
     */
    private PageSize resourceSize(ContentResource resource) {
        if (resource != null) {
            return resource.getSize();
        } else {
            return null;
        }
    }

    /**
     * Loads the thumbnail image at the given path asychronously.
     * @param imageView the view that will display the image.
     * @param path the path of the thumbnail asset.
     */
    private void loadBitmapAsync(final ImageView imageView, final String path) {
        AsyncTask<Void, Void, Bitmap> aTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... args) {
                Bitmap bmp = null;
                try {
                    bmp = BitmapFactory.decodeFile(path);
                    // A decode that fails returns null, and that null is still handed to the
                    // cache.
                    bitmapCache.put(path, bmp);
                } catch (java.lang.OutOfMemoryError e) {
                    ThrowableExtension.printStackTrace(e);
                    bmp = null;
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                displayBitmap(result);
            }

            protected void displayBitmap(Bitmap result) {
                // The result is skipped if the view was detached while decoding. This avoids
                // drawing into a removed cell.
                if (imageView.getParent() != null) {
                    imageView.setImageBitmap(result);
                    if (result != null) {
                        AlphaAnimation anim = new AlphaAnimation(0, 1);
                        anim.setDuration(200);
                        anim.setFillAfter(true);
                        imageView.startAnimation(anim);
                    }
                }
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            aTask.execute();
        } else {
            // The serial executor runs decodes one at a time, which limits memory pressure. Before
            // Honeycomb, execute() already ran in parallel.
            aTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

}
