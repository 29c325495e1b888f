/*
 * Loads images by URL into ImageViews or listeners, and must be called on the main thread. display
 * first binds the view to the URL. It then answers from the soft-reference memory cache when it
 * can, and otherwise queues the view and listener under the URL. Only the first request for a URL
 * starts a download. The BitmapDecodeCallback for that download completes all requests queued
 * under the URL. urlByView keeps each view's latest URL so that a reused view is not filled with
 * an outdated image, and as a WeakHashMap it does not keep views alive.
 */
package app.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.appbrain.a.h_2$k_2$a;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public final class ImageLoader {
    /**
     * Created lazily by getInstance.
     */
    public static ImageLoader instance;
    // bitmaps with more pixels than this are not kept in the memory cache
    public int maxCachedPixels;
    /**
     * Maps each URL to the views waiting for it. The entry exists only while a download for that
     * URL is pending.
     */
    public final HashMap viewsByUrl = new HashMap<>();
    /**
     * Maps each URL to the listeners waiting for it. The decode callback calls them and removes
     * the entry.
     */
    public final HashMap callbacksByUrl = new HashMap<>();
    /**
     * Maps each view to the URL it should currently show.
     */
    public final WeakHashMap urlByView = new WeakHashMap<>();
    // cached for URLs whose download or decoding failed
    public final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    public final MemoryCache memoryCache = new MemoryCache();
    public final ResourceLoader downloader = new ResourceLoader();

    /**
     * Both the method and the inner block lock the class, so only one instance is ever created.
     */
    public static synchronized ImageLoader getInstance() {
        ImageLoader imageLoader;
        synchronized (ImageLoader.class) {
            if (instance == null) {
                instance = new ImageLoader();
            }
            imageLoader = instance;
        }
        return imageLoader;
    }

    public final synchronized void display(ImageView imageView, String str) {
        display(imageView, str, null);
    }

    public final synchronized void display(ImageView imageView, String str, h_2$k_2$a listener) {
        Object obj;
        // The maps are only touched under this object's lock, which both display methods and the
        // decode callback take.
        if (!MainThread.isMainThread()) {
            throw new IllegalStateException("Call imagedownloader on the UI thread only.");
        }
        if (imageView != null) {
            // The view is bound before any early return, so the latest call for a view wins even
            // when its URL is empty.
            this.urlByView.put(imageView, str);
        }
        // An empty or null URL gives the listener null and starts no download.
        if (TextUtils.isEmpty(str)) {
            if (listener != null) {
                listener.accept(null);
            }
            return;
        }
        MemoryCache memoryCache = this.memoryCache;
        MemoryCache.LruCache lruCache = memoryCache.cache;
        SoftReference reference = (SoftReference) lruCache.get(str);
        if (reference != null) {
            obj = reference.get();
            if (obj == null) {
                // A cleared soft reference is dropped, and the request carries on as a cache miss.
                lruCache.remove(str);
            }
        } else {
            obj = null;
        }
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null) {
            // The placeholder marks an earlier failure. The view is hidden and the listener gets
            // null without a new download.
            if (bitmap != this.placeholderBitmap) {
                if (imageView != null) {
                    imageView.setVisibility(0);
                    imageView.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.accept(bitmap);
                }
            } else {
                if (imageView != null) {
                    imageView.setVisibility(8);
                }
                if (listener != null) {
                    listener.accept(null);
                }
            }
            // Unbinding the view means a download still pending for it cannot overwrite the image
            // just set.
            if (imageView != null) {
                this.urlByView.remove(imageView);
            }
            return;
        }
        if (listener != null) {
            List list = (List) this.callbacksByUrl.get(str);
            if (list == null) {
                list = new ArrayList<>();
                this.callbacksByUrl.put(str, list);
            }
            list.add(listener);
        }
        // a download for this URL is already running; just wait for it
        List list2 = (List) this.viewsByUrl.get(str);
        if (list2 != null) {
            if (imageView != null) {
                list2.add(imageView);
                return;
            }
            return;
        }
        ArrayList arrayList = new ArrayList();
        if (imageView != null) {
            arrayList.add(imageView);
        }
        this.viewsByUrl.put(str, arrayList);
        // The view list is registered before loading, so a request made while the download runs
        // joins it instead of starting another.
        this.downloader.load(str, new BitmapDecodeCallback(this, str));
    }
}
