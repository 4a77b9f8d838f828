/*
 * Holds the shared state for loading images into ImageViews: a memory cache, a file cache built
 * from the context, a five-thread pool and a Handler bound to the constructing thread's looper.
 */
package com.galmezo.petpartner;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache = null;
	/**
	 * Weak keys let discarded ImageViews be collected, and the synchronized wrapper allows access
	 * from several threads.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	
	ExecutorService executorService;
	Handler handler = new Handler();
	final int stub_id = R.drawable.vw_white;
	public int targetSize = 0;
	
	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
		executorService = Executors.newFixedThreadPool(5);
	}
}
