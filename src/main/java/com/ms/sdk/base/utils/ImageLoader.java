/*
 * Loads an image from a URL into an ImageView off the main thread, optionally scaling it to a
 * fixed size and cropping it to a circle. A lookup first tries an in-memory LRU cache, then a disk
 * cache, both keyed by an MD5 of the URL. A miss downloads the bytes with OkHttp, stores them in
 * both caches in the background and decodes them. The view is tagged with the URL before loading,
 * and the bitmap is only set on the main thread if the tag still matches, so a reused view does
 * not show an older request's image.
 */
package com.ms.sdk.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy.OkHttpUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.utils.CacheDiskUtils;
import com.ms.sdk.utils.EncryptUtils;
import com.ms.sdk.utils.ImageUtils;
import com.ms.sdk.utils.ThreadUtils;

import java.io.IOException;

public class ImageLoader {
    public static final String TAG = "ImageLoader";
    /**
     * Shared by every load call; holds both cache layers.
     */
    private static Cache cacheEngine = new CacheEngine();
    /**
     * Results are posted here because an ImageView must only be touched on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(String url, ImageView imageView) {
        load(url, imageView, 0, 0, false);
    }

    /**
     * Scaling only happens when both sizes are nonzero.
     */
    public static void load(String url, ImageView imageView, int width, int height) {
        load(url, imageView, width, height, false);
    }

    public static void load(String url, ImageView imageView, boolean isCircle) {
        load(url, imageView, 0, 0, isCircle);
    }

    /**
     * @param url       下载的url地址
     * @param imageView 展示图片的imageview
     * @param width     所需宽度，为0=原比例
     * @param height    所需高度，为0=原比例
     * @param isCircle  是否所需圆图
     */
    public static void load(final String url, final ImageView imageView, final int width, final int height, final boolean isCircle) {
        // An empty or null URL is logged and ignored, leaving the view's tag and image untouched.
        if (TextUtils.isEmpty(url)) {
            MSLog.d(TAG, " url is null ");
            return;
        }
        // The tag marks the latest request for this view; setImage compares against it before
        // showing a result.
        imageView.setTag(url);
        // Cache lookups, including disk reads, run on the single-thread pool rather than on the
        // caller's thread.
        ThreadUtils.getSinglePool().execute(new Runnable() {
            @Override
            public void run() {
                Loader loader = new Loader() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // A zero in either dimension keeps the original size; for example 100x0
                        // leaves the bitmap unscaled.
                        if (width != 0 && height != 0) {
                            bitmap = imageScale(bitmap, width, height);
                        }
                        Bitmap b = isCircle ? transformCircleBitmap(bitmap) : bitmap;
                        // onSuccess runs on the pool thread on a cache hit or on OkHttp's callback
                        // thread after a download, so setImage hands the result to the main
                        // thread.
                        setImage(url, b, imageView);
                    }
                };
                fetchBitmap(url, loader);
            }
        });

    }

    /**
     * 图片复制缩放
     */
    public static Bitmap imageScale(Bitmap bitmap, int dstWidth, int dstHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        // The x and y factors are independent, so the aspect ratio is not kept: a 200x100 source
        // asked for 50x50 gets sx=0.25 and sy=0.5.
        float sx = (float) dstWidth / (float) width;
        float sy = (float) dstHeight / (float) height;
        m.postScale(sx, sy);
        // The final true turns on bilinear filtering for a smoother result.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
    }

    private static Bitmap transformCircleBitmap(Bitmap bitmap) {
        // The output is a square whose side is the shorter edge; a 200x100 source gives w=100.
        int w = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawCircle(w / 2, w / 2, w / 2, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn, clipping the image
        // to it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the source over the square: a 200x100 source is drawn at (-50,
        // 0), trimming 50 pixels from each side.
        canvas.drawBitmap(bitmap, (w - bitmap.getWidth()) / 2, (w - bitmap.getHeight()) / 2, paint);
        return bmp;
    }


    private static void fetchBitmap(final String url, final Loader loader) {
        // Memory and then disk are checked before any network request.
        Bitmap bitmap = cacheEngine.load(url);
        if (bitmap == null) {
            MSLog.d(TAG, " load from  net ");
            Request request = new Request.Builder().url(url).build();
            Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure nothing is delivered, so the view keeps whatever it already
                    // showed.
                    MSLog.d(TAG, " network error ");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any exception from reading, caching, decoding or the loader itself is caught
                    // and only logged, so no image is set.
                    try {
                        byte[] bytes = response.body().bytes();
                        // The raw bytes go to the cache, which decodes its own copy for memory and
                        // writes them unchanged to disk.
                        cacheEngine.put(url, bytes);
                        Bitmap bitmap = ImageUtils.bytes2Bitmap(bytes);
                        loader.onSuccess(bitmap);
                    } catch (Exception e) {
                        MSLog.d(TAG, " bitmap transform error ");
                    }

                }
            });
        } else {
            // Cache hit: delivered synchronously on the pool thread.
            loader.onSuccess(bitmap);
        }
    }

    private static void setImage(final String url, final Bitmap bitmap, final ImageView imageView) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null bitmap is dropped here without touching the view.
                if (imageView != null && bitmap != null) {
                    // Skips the update when the view has since been tagged with a different URL.
                    if (imageView.getTag().equals(url)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });

    }


    /**
     * Callback receiving the decoded bitmap; it has no failure path.
     */
    private interface Loader {
        void onSuccess(Bitmap bitmap);
    }


    /**
     * md5作为文件名称
     */
    private static String transformKey(String url) {
        // Gives a fixed-length key whatever the URL's length.
        return EncryptUtils.encryptMD5ToString(url);
    }


    /**
     * Common contract for the memory, disk and combined caches; callers treat a null from load as
     * a miss.
     */
    private static interface Cache {
        void put(String url, byte[] bytes);

        Bitmap load(String url);
    }


    private static class MemoryCache implements Cache {
        private LruCache<String, Bitmap> cache;

        public MemoryCache() {
            //  默认最大内存空间为系统的1/8
            int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            cache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // 重写此方法来衡量每张图片的大小，默认返回图片数量。
                    return value.getByteCount();
                }
            };
        }

        @Override
        public void put(String url, byte[] bytes) {
            // Decodes again from the bytes, separately from the bitmap handed to the view.
            Bitmap bitmap = ImageUtils.bytes2Bitmap(bytes);
            cache.put(transformKey(url), bitmap);
        }

        @Override
        public Bitmap load(String url) {
            return cache.get(transformKey(url));
        }
    }


    private static class DiskCache implements Cache {
        @Override
        public void put(String url, byte[] bytes) {
            // Stores the encoded bytes; getBitmap decodes them on each load.
            CacheDiskUtils.getInstance().put(transformKey(url), bytes);
        }

        @Override
        public Bitmap load(String url) {
            return CacheDiskUtils.getInstance().getBitmap(transformKey(url));
        }
    }


    private static class CacheEngine implements Cache {

        private MemoryCache memoryCache = new MemoryCache();
        private DiskCache diskCache = new DiskCache();

        @Override
        public void put(final String url, final byte[] bytes) {
            // Writes run on the single-thread pool, so a load issued right after may still miss.
            ThreadUtils.getSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    // The key is hashed here and again inside each cache; load does the same, so
                    // entries are found under the double hash.
                    memoryCache.put(transformKey(url), bytes);
                    diskCache.put(transformKey(url), bytes);
                }
            });
        }

        @Override
        public Bitmap load(String url) {
            MSLog.d(TAG, " load from  memory ");
            // A memory hit avoids the disk read; a disk result is returned as is, without being
            // copied into memory.
            Bitmap bitmap = memoryCache.load(transformKey(url));
            if (bitmap == null) {
                MSLog.d(TAG, " load from  disk ");
                return diskCache.load(transformKey(url));
            } else {
                return bitmap;
            }
        }
    }

}
