/*
 * Fetches the bundle list from the endpoint held in string resources on the loader's background
 * thread, parses it into a BundleContainer, and returns either the parsed data or the thrown
 * exception inside an AsyncResult. After a successful parse it removes the "authToken" key from
 * the application state and asks the page cache for each bundle's poster so covers are ready
 * before display.
 */
package com.ralsavia.reader.loader;

import android.content.Context;
import android.text.TextUtils;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.model.bundle.AppBundle;
import com.ralsavia.reader.model.bundle.BundleContainer;
import com.ralsavia.reader.support.RalsaviaUtilities;
import com.ralsavia.reader.download.cache.PageCache;

import java.util.List;

public class AppViewerListLoader extends android.support.v4.content.AsyncTaskLoader {

    public AppViewerListLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<BundleContainer> loadInBackground() {
        return this.loadAppViewerList();
    }

    public AsyncResult<BundleContainer> loadAppViewerList() {
        AsyncResult<BundleContainer> result = new AsyncResult<>();
        // Any exception from fetching, parsing or prefetching ends up here, so the caller gets a
        // result with the error set and no data instead of a thrown exception.
        try {
            String response = RalsaviaUtilities.fetchUrl(getContext().getString(R.string.pp_appviewer_list_endpoint));
            BundleContainer bundles = new BundleContainer().parse(response);
            ApplicationState.getInstance().removeKey("authToken");
            prefetchCovers(bundles);
            result.setData(bundles);
        } catch (Exception e) {
            e.printStackTrace();
            result.setError(e);
        }
        return result;
    }

    // Asks the page cache for the poster of every bundle that has one
    private void prefetchCovers(BundleContainer container) {
        List<AppBundle> bundles = container.getBundles().getBundles();
        for (AppBundle bundle : bundles) {
            String url = bundle.getPosterUrl();
            if (!TextUtils.isEmpty(url)) {
                PageCache.getInstance().getCachedUrlAsync(url, null);
            }
        }
    }
}
