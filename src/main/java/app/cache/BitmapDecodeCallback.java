/*
 * Finishes an ImageLoader request for one URL once its download returns. It decodes the bytes into
 * a Bitmap and then takes the loader's lock. While holding it, it updates the memory cache, fills
 * or hides each waiting ImageView still bound to this URL, and calls each queued callback. It then
 * clears the URL's pending entries, so the next display call starts fresh. A missing response,
 * missing data or a failed decode all take the same failure path with a null bitmap.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.lifecycle.m0_2;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.util.List;

public final class BitmapDecodeCallback implements Callback {
    public final ImageLoader loader;
    /**
     * Always true from the constructor, so on failure the waiting views are hidden.
     */
    public final boolean hideOnError;
    public final String url;

    public BitmapDecodeCallback(ImageLoader imageLoader, String url) {
        this.loader = imageLoader;
        this.url = url;
        this.hideOnError = true;
    }

    @Override
    public final void accept(Object obj) {
        Bitmap bitmap;

        ResourceLoader.Resource resourceResponse = (ResourceLoader.Resource) obj;
        if (resourceResponse == null || resourceResponse.data == null) {
            bitmap = null;
        } else {
            try {
                // decodeStream returns null for bytes it cannot decode, which also leads to the
                // failure path.
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(resourceResponse.data));
            } catch (OutOfMemoryError e) {
                // Running out of memory counts as a failed decode instead of propagating.
                // Collection is requested first.
                System.gc();
                bitmap = null;
            } catch (Exception e2) {
                bitmap = null;
            }
        }

        ImageLoader imageLoader = loader;
        String str = url;
        boolean hideOnError = this.hideOnError;
        // This is the same monitor that ImageLoader.display's synchronized methods hold, so the
        // maps do not change while they are walked.
        synchronized (imageLoader) {
            if (bitmap == null) {
                // remember the failure so later requests for this URL are answered from the cache
                MemoryCache memoryCache = imageLoader.memoryCache;
                Bitmap placeholder = imageLoader.placeholderBitmap;
                if (placeholder == null) {
                    memoryCache.cache.put(str, null);
                } else {
                    memoryCache.cache.put(str, new SoftReference<>(placeholder));
                }
                List list = (List) imageLoader.viewsByUrl.get(str);
                if (list != null) {
                    for (ImageView imageView : (List<ImageView>) list) {
                        // A view is updated only if urlByView still maps it to this URL. A view
                        // rebound to another URL since the request keeps its new binding.
                        if (imageView != null && str.equals(imageLoader.urlByView.get(imageView))) {
                            if (hideOnError) {
                                // 8 is View.GONE.
                                imageView.setVisibility(8);
                            }
                            imageLoader.urlByView.remove(imageView);
                        }
                    }
                }
                List list2 = (List) imageLoader.callbacksByUrl.get(str);
                if (list2 != null) {
                    for (Callback callback : (List<Callback>) list2) {
                        try {
                            // A listener that throws is printed and skipped, so the remaining
                            // listeners are still called.
                            callback.accept(null);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
                imageLoader.viewsByUrl.remove(str);
            } else {
                // Zero means the limit has not been computed yet. It is set on the first
                // successful decode.
                if (imageLoader.maxCachedPixels == 0) {
                    imageLoader.maxCachedPixels = m0_2.b(160.0f) * m0_2.b(160.0f);
                }
                // A larger bitmap is still shown but not cached, so the next request for the URL
                // downloads it again.
                if (bitmap.getWidth() * bitmap.getHeight() <= imageLoader.maxCachedPixels) {
                    imageLoader.memoryCache.cache.put(str, new SoftReference<>(bitmap));
                }
                List list3 = (List) imageLoader.viewsByUrl.get(str);
                if (list3 != null) {
                    for (ImageView imageView2 : (List<ImageView>) list3) {
                        if (imageView2 != null && str.equals(imageLoader.urlByView.get(imageView2))) {
                            imageLoader.urlByView.remove(imageView2);
                            // 0 is View.VISIBLE. It undoes a GONE left by an earlier failure on
                            // this view.
                            imageView2.setVisibility(0);
                            imageView2.setImageBitmap(bitmap);
                        }
                    }
                }
                List list4 = (List) imageLoader.callbacksByUrl.get(str);
                if (list4 != null) {
                    for (Callback callback2 : (List<Callback>) list4) {
                        try {
                            callback2.accept(bitmap);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                }
                imageLoader.viewsByUrl.remove(str);
            }
            // The callbacks are removed on both paths. The view list is removed inside each
            // branch.
            imageLoader.callbacksByUrl.remove(str);
        }
    }
}
