/*
 * Loads bitmaps for display, keeping them in an LruCache constructed with 200 and a fixed-size
 * thread pool. loadThumBitmapAsync checks the cache first. On a miss it runs a MediaStore
 * thumbnail lookup on the pool, stores the result and posts it to the caller's Handler under the
 * Bundle key "bitmap". loadImageFromUrl downloads synchronously on the calling thread, can shrink
 * the result through zoomBitmap and does not cache. dealBitmap center-crops to a width/height
 * ratio. Keys passed with isdeal true get "deal" appended, so a processed copy and a raw copy of
 * the same name are stored apart.
 */
package com.galrazo.library.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader2 {
    private LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(200);
    private ExecutorService imageService;
    public static final String TAG = "tag";

    public AsyncImageLoader2(int threadCount) {
        // Sets a process-wide system property asking java.util.Arrays to use the legacy merge sort
        // instead of TimSort; it affects every sort in the process, not just this loader.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Pool size is the caller's threadCount; asynchronous loads beyond that many wait in the
        // executor's queue.
        imageService = Executors.newFixedThreadPool(threadCount);
    }

    /**
     * 存储进入缓存
     *
     * @param bitmap
     * @param imageName
     */
    private void saveToImageCache(Bitmap bitmap, String imageName,
                                  int imageWidth, boolean isdeal) {
        // The suffix must match the one loadImageFromCache adds, or processed bitmaps are never
        // found again.
        if (isdeal) {
            imageName = imageName + "deal";
        }
        imageCache.put(imageName, bitmap);
    }


    /**
     * 通过内存IO获取bitmap，该方法不涉及到wait和async
     *
     * @param imageName
     * @return
     */
    public Bitmap loadImageFromCache(String imageName, boolean isdeal) {
        if (isdeal) {
            imageName = imageName + "deal";
        }
        Bitmap bitmap = null;
        // A null or empty key skips the lookup and returns null.
        if (imageName != null && !imageName.equals("")) {
            Log.w("loadImgFromCache", imageName + "|||");
            bitmap = imageCache.get(imageName);
            if (bitmap != null) {
                Log.w("loadImgFromCache", "获取成功");
            }
        }
        return bitmap;
    }

    /**
     * 通过线程池获取bitmap，为异步方式，不会造成ui阻塞
     *
     * @param cr
     * @param origId
     * @param kind
     * @param options
     * @param showType
     * @param callBack
     */
    public void loadThumBitmapAsync(final ContentResolver cr, final long origId,
                                    final int kind, final BitmapFactory.Options options, final int showType,
                                    final Handler callBack) {
        // Cache key from id and kind, e.g. origId 42 with showType 0 gives "id42,type0".
        final String imageTag = "id" + origId + ",type" + showType;
        // Message and Bundle are made once, before the branch, so the cached path and the
        // background Runnable both fill and send the same objects.
        final Message msg = new Message();
        final Bundle data = new Bundle();
        Bitmap bitmap = loadImageFromCache(imageTag, false);
        if (bitmap != null) {
            data.putParcelable("bitmap", bitmap);
            msg.setData(data);
            callBack.sendMessage(msg);
        } else {
            imageService.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    // origId 0, or a showType other than 0 (image) or 2 (video), leaves bitmap
                    // null. The null is still passed to saveToImageCache and posted to the
                    // Handler.
                    if (origId != 0) {
                        Log.w("origId  and  showType", origId + "and" + showType);
                        if (showType == 0) {
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
                        } else if (showType == 2) {
                            bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options);
                        }
                    }
                    saveToImageCache(bitmap, imageTag, 0, false);
                    data.putParcelable("bitmap", bitmap);
                    msg.setData(data);
                    // sendMessage queues the result to the Handler's own thread, so the receiver
                    // runs there, not on the pool thread.
                    callBack.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 如果zoomMaxWidth为0,该图片不进行缩放
     * 从Url中下载图片,最多尝试3次,不放入缓存
     */
    public Bitmap loadImageFromUrl(int zoomMaxWidth, String url) {
        URL m = null;
        Bitmap bm = null;
        try {
            m = new URL(url);
        } catch (MalformedURLException e1) {
            Log.v("TAG", e1.getMessage());
        }
        // A malformed URL returns null at once without any attempt.
        if (m == null) {
            Log.v("TAG", "Url is Null!!");
            Log.w("loadImageFromUrl", url);
            return bm;
        }
        InputStream is = null;
        HttpURLConnection con = null;
        byte[] bs;
        // Up to three attempts. An IOException or an undecodable body moves on to the next try,
        // and a decoded bitmap ends the loop.
        for (int i = 0; i < 3; i++) {
            try {
                con = (HttpURLConnection) m.openConnection();
                con.setDoInput(true);
                // Connect and read timeouts are 15 s each per attempt.
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                is = con.getInputStream();
                bs = getBytes(is);
                is.close();
                if (bs != null) {
                    try {
                        // zoomMaxWidth 0 keeps the decoded size; any other value passes the bitmap
                        // through zoomBitmap.
                        if (zoomMaxWidth == 0) {
                            bm = BitmapFactory
                                    .decodeByteArray(bs, 0, bs.length);

                        } else {
                            Bitmap bitmap_ori = BitmapFactory
                                    .decodeByteArray(bs, 0, bs.length);
                            if (bitmap_ori != null) {
                                bm = zoomBitmap(bitmap_ori, zoomMaxWidth);
                            }

                        }
                        if (bm != null) {
                            break;
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        // On OutOfMemoryError the method gives up entirely and returns null,
                        // without trying the remaining attempts.
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                            System.gc();
                        }
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        Log.w("loadImageFromUrl", url);
        return bm;
    }

    private Bitmap zoomBitmap(Bitmap sourceBitmap, int widthMax) {


        // Only width is bounded. Example: 1000x600 with widthMax 500 gives scale 0.5 and a 500x300
        // result. The source is recycled, so callers must not reuse it; when width is already
        // within widthMax the same object comes back.
        int dStyleWidth = sourceBitmap.getWidth();
        int dStyleHeight = sourceBitmap.getHeight();
        if (dStyleWidth > widthMax) {
            float scale = ((float) widthMax) / dStyleWidth;
            int dStyleHeight_new = (int) (dStyleHeight * scale);
            Bitmap dstBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, widthMax, dStyleHeight_new);
            sourceBitmap.recycle();
            return dstBitmap;
        } else {
            return sourceBitmap;
        }

    }

    public Bitmap dealBitmap(Bitmap bitmap, int screenWidth, float whRate) {

        Bitmap bm_after = null;
        // Returns null unless the width, the bitmap's dimensions and whRate are all positive.
        // screenWidth is only checked and logged.
        if (screenWidth > 0 && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && whRate > 0) {
            int image_width = bitmap.getWidth();
            int image_height = bitmap.getHeight();
            Log.w("image_width", image_width + "");
            Log.w("image_height", image_height + "");
            Log.w("screenWidth", screenWidth + "");
            float whRate_y = ((float) image_width) / image_height;

            // Crops the longer side about the center to reach whRate. Example: 800x400 with whRate
            // 1.0 gives ratio 2.0, so x = (800 - 400) * 0.5 = 200 and a 400x400 crop from x 200.
            // For 400x800 the else branch gives y = 200 and the same square. The source bitmap is
            // not recycled.
            if (whRate_y > whRate) {
                int x = (int) ((image_width - image_height * whRate) * 0.5);
                if (x >= 0) {
                    int buffer = image_width - 2 * x;
                    try {
                        bm_after = Bitmap.createBitmap(bitmap, x, 0, buffer, image_height);
                    } catch (OutOfMemoryError o) {
                        Log.w("OutOfMemoryError", o);
                        return null;
                    }
                }
            } else {
                int y = (int) ((image_height - image_width / whRate) * 0.5);
                if (y >= 0) {
                    int buffer = image_height - 2 * y;
                    try {
                        bm_after = Bitmap.createBitmap(bitmap, 0, y, image_width, buffer);
                    } catch (OutOfMemoryError o) {
                        Log.w("OutOfMemoryError", o);
                        return null;
                    }
                }
            }
        }
        return bm_after;
    }

    private byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        // Reads in 4 KB chunks until end of stream and closes the stream itself.
        int size = 1024 * 4;
        byte[] buf = new byte[size];
        byte[] bytes = null;

        try {
            while ((len = is.read(buf, 0, size)) != -1) {
                baos.write(buf, 0, len);
                baos.flush();
            }
            // The array is taken only after the whole stream is read, so any exception while
            // reading makes the method return null, which loadImageFromUrl treats as a failed
            // attempt.
            bytes = baos.toByteArray();
            baos.close();
            is.close();

        } catch (Exception e) {
            Log.i(TAG, "" + e.toString());
        } finally {
            return bytes;
        }
    }

    public void stop() {
        // Interrupts running loads and drops queued ones; imageService is then null, so
        // loadThumBitmapAsync must not be called on a cache miss after stop.
        imageService.shutdownNow();
        imageService = null;
    }


}
