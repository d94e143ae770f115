/*
 * Loads gallery images into ImageViews off the UI thread, with a memory cache and a guard against
 * reused views. display records which URL each view currently wants, then shows a cached bitmap at
 * once or submits a fetch to a five-thread pool. The fetch decodes the image, caches it and posts
 * it back through the view's Activity. Each step checks that the view still wants the same URL, so
 * results for a view that has since been reassigned are dropped.
 */
package com.ralsavia.reader.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.reader.model.PPGallery;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	final BitmapCache memoryCache = new BitmapCache();
	/**
	 * The latest URL requested per view. Weak keys let views be garbage-collected, and the map is
	 * synchronized because worker threads read it.
	 */
	private final Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	final ExecutorService executor;
	/**
	 * Set by each display call and copied into the ImageRequest created in that same call, so a
	 * request keeps its own bar after later calls overwrite this field.
	 */
	ProgressBar progressBar;
	
    public ImageLoader(Context context){
    	executor = Executors.newFixedThreadPool(5);
    }
    
    public void display(PPGallery.GalleryImage galleryImage, ImageView imageView, ProgressBar progressBar) {
        this.progressBar = progressBar;
        // Recorded before the cache check, so any earlier request for this view becomes stale at
        // once.
        pendingViews.put(imageView, galleryImage.getUrl());
        
        Bitmap bitmap = memoryCache.get(galleryImage.getUrl());
        // A recycled bitmap can't be drawn, so it counts as a cache miss and is fetched again.
        if( (bitmap != null) && (bitmap.isRecycled() == false) ) {
        	imageView.setImageBitmap(bitmap);
        	progressBar.setVisibility(View.GONE);
        } else{
            submitLoad(galleryImage, imageView);
            progressBar.setVisibility(View.VISIBLE);        	
        }
    }

    private void submitLoad(PPGallery.GalleryImage g, ImageView imageView) {
        ImageRequest imageRequest = new ImageRequest(g, imageView);
        executor.submit(new ImageFetchTask(imageRequest));
    }

    private class ImageRequest {
        public final PPGallery.GalleryImage  image;
        public final ImageView view;
        public final ProgressBar progressBar = ImageLoader.this.progressBar;
        public ImageRequest(PPGallery.GalleryImage  image, ImageView view) {
            this.image = image;
            this.view = view;
        }
    }
    
    /**
     * Decodes the cached file first and falls back to the disk-cache call only if that gives null.
     * Any Throwable there is logged and null is returned; on OutOfMemoryError the memory cache is
     * also cleared to free space.
     */
    private Bitmap loadBitmap(final String url) {
    	PageCache cache = PageCache.getInstance();
    	Bitmap bitmap = decodeFile(cache.getCachedFile(url));
        
        if (bitmap == null){
            try {
                bitmap = cache.getBitmapFromDiskCache(url, true, true);
            } catch (Throwable ex) {
            	Log.e("Pressleaf", "PPImageLoader.getBitmap - Exception", ex);
            	ThrowableExtension.printStackTrace(ex);
                
                if(ex instanceof OutOfMemoryError)
                    memoryCache.clear();
            }
        }
        return bitmap;
    }
    
    /**
     * Returns null when the file can't be opened or BitmapFactory can't decode it; the errors are
     * swallowed.
     */
    private Bitmap decodeFile(File f){
        Bitmap b = null;
            
        try (FileInputStream stream=new FileInputStream(f)) {
            b = BitmapFactory.decodeStream(stream,null,null);
                        
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return b;
    }
    
    class BitmapUiUpdater implements Runnable{
        final Bitmap bitmap;
        final ImageRequest request;
        public BitmapUiUpdater(Bitmap bitmap, ImageRequest request){
        	
        	this.bitmap = bitmap;
        	this.request = request;
        }
        public void run(){
            // Checked again on the UI thread, because the view may have been reassigned while this
            // message was queued.
            if(isStale(request))
                return;
            // A null bitmap changes nothing and leaves the progress bar visible.
            if(bitmap != null){
                request.view.setImageBitmap(bitmap);
                request.progressBar.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * A request is stale when its view now maps to a different URL or to none, for example a list
     * row reused for another image.
     */
    boolean isStale(ImageRequest request) {
        String tag = pendingViews.get(request.view);
        if(tag == null || !tag.equals(request.image.getUrl()))
            return true;
        return false;
    }
    
    class ImageFetchTask implements Runnable{
        final ImageRequest request;
        ImageFetchTask(ImageRequest image)
        {
            this.request = image;
        }
        public void run(){
            if(isStale(request))
                return;
            
            Bitmap bmp=null;
            // For size "small", in any case, the url field holds Base64 image data that is decoded
            // directly, with no file access and no memory caching.
            if (request.image.getSize().compareToIgnoreCase("small") == 0) {
            	byte[] decodedString = Base64.decode(request.image.getUrl(), 0);
            	bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }else {
            	bmp = loadBitmap(request.image.getUrl());
                // Cached before the staleness check, so work done for a reassigned view is still
                // kept for later display calls.
                memoryCache.put(request.image.getUrl(), bmp);
                if(isStale(request))
                    return;
            }

            BitmapUiUpdater bd = new BitmapUiUpdater(bmp, request);
            // The view's context must be an Activity; otherwise this cast throws on the worker
            // thread.
            Activity a =(Activity)request.view.getContext();
            a.runOnUiThread(bd);
        }
    }
}
