/*
 * Loads bitmaps for display from three sources in turn: a memory map of soft references, PNG files
 * cached on external storage, and HTTP downloads. Results found in the background reach an
 * ImageCallback on the main thread. getImageName turns a URL into a cache key. The loadBitmap
 * overloads check memory first, and on a miss they run an AsyncTask on a five-thread pool that
 * reads the type's SD folder, then downloads, shrinks with zoomBitmap, can crop with dealBitmap,
 * and writes back to both caches. Each SD folder is trimmed by deleting the oldest 40% plus one of
 * its files by last-modified time, and every SD read updates that time. The per-type size limit
 * also passes through the IMAGE_CACHE_SIZE field, which getFileUrlAndCACHE_SIZE sets as a side
 * effect.
 */
package com.galrazo.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.galrazo.library.LibApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only the thread pool and the singleton are static. The memory map and the two cache-check flags
 * belong to each instance, so an object built with the public constructor has a memory cache
 * separate from getInstance's.
 */
public class AsyncImageLoader {
    
    public final static String TAG="tag";
    /**
     * These values select how getImageName derives the cache key from a URL.
     */
    public final static int UrlType_Sina=0;
    public final static int UrlType_Elgg=1;
    public final static int UrlType_LocalWeixin=2;
    
    /**
     * These values pick both the SD sub-folder and its size limit in MB: User and Medium allow 2,
     * Small and Normal allow 6.
     */
    public final static int ImageType_User=0;//个人头像
    public final static int ImageType_Small=1;//缩略图
    public final static int ImageType_Medium=2;//版块等列表图
    public final static int ImageType_Normal=3;//详细图
    
    public final static int UNCONSTRAINED = -1;
    
    /**
     * Free-space thresholds in MB, compared with freeSpaceOnSd. The value 10 guards the per-type
     * catalog folders and the periodic check in checkAndRemoveCache; the value 1 guards the flat
     * folder used by saveBmpDataToSd.
     */
    private int FREE_SD_SPACE_NEEDED_TO_CACHE=10;
    private int FREE_SD_SPACE_NEEDED=1;
    private int MB=1024*1024;
    /**
     * Size limit in MB for the flat folder, applied by the first saveBmpDataToSd call of an
     * instance.
     */
    private int CACHE_SIZE=6;// local file cache 6Mb for image
    /**
     * Written by every getFileUrlAndCACHE_SIZE call, including calls from pool threads.
     * getCacheSize returns it for an unknown type.
     */
    private int IMAGE_CACHE_SIZE=0;
    /**
     * Age in milliseconds since last modification, beyond which removeExpiredCache deletes a file.
     */
    private long mTimeDiff=901177344l;
    /**
     * Each flag starts false. The first save through its method runs a full checkAndRemoveCache
     * and then sets the flag; later saves only compare free space. One flag covers all type
     * folders.
     */
    private boolean checkImageCache=false;
    private boolean checkImpImageCache=false;
    
    /**
     * checkIsSinaUrl requires a URL longer than the first string that starts with it and also
     * contains the second.
     */
    public static String sinaUrlStart="http://ww";
    public static String sinaUrlContain=".sinaimg.cn/";
    public URL url;
    /**
     * Keyed by image name, with "deal" appended for cropped variants, so a plain and a cropped
     * copy of one image can coexist. SoftReference lets the garbage collector reclaim bitmaps
     * under memory pressure; the map itself is only touched inside the synchronized save and load
     * methods.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();
    public static AsyncImageLoader asyncImageLoader = null;

    /**
     * Relative path that is appended to the external storage root; each ImageType gets its own
     * sub-folder beneath it.
     */
    private final static String ImagePath=LibApplication.SdPath+"ImageCacheData/";
    
    /**
     * On the first call this creates the instance, asks Arrays.sort for the legacy merge sort, and
     * creates the .nomedia directory. Files' last-modified times can change while they are being
     * sorted, and the legacy sort does not throw the contract-violation error that TimSort can
     * raise.
     */
    public static AsyncImageLoader getInstance(){
        if(asyncImageLoader==null){
            asyncImageLoader = new AsyncImageLoader();
            //set Merge_Sort parameter (Arrays.sort)
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            //make .nomedia dir (if there is a sdcard part)
            initSDImagePath();
        }
        return asyncImageLoader;
    }

    
    
    /**
     * The Android media scanner skips directories that contain a .nomedia entry, which keeps
     * cached images out of the gallery. Nothing is created when FileUtils reports no SD card.
     */
    private static void initSDImagePath() {
        if (FileUtils.checkSDAvailable()) {
            String sdcardstatus = Environment.getExternalStorageDirectory()
                    .toString();
            File path = new File(sdcardstatus+LibApplication.SdPath+".nomedia/");
            if (!path.exists()) { 
                path.mkdirs();    
            }
        }
    }
    
    
    /**
     * Called from onPostExecute, so on the main thread. The argument is null when neither the SD
     * card nor the network produced a bitmap.
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable);
    }
    
    /**
     * The loaders pass this pool to executeOnExecutor, so up to five loads run in parallel instead
     * of on AsyncTask's default serial executor.
     */
    private static final ExecutorService ASYNC_TASK_EXECUTOR = Executors.newFixedThreadPool(5);
    
    public AsyncImageLoader() {
    }
    
    /**
     * An unknown UrlType yields "", which loadImageFromCache treats as a miss. In the Elgg branch,
     * URLs that pass checkIsSinaUrl are still named by getSinaName.
     */
    public String getImageName(int UrlType,String imageUrl){
        
        if(UrlType==UrlType_Sina){
            return getSinaName(imageUrl);
        }else if(UrlType==UrlType_Elgg){
            if(checkIsSinaUrl(imageUrl)){
                return getSinaName(imageUrl);
            }else{
                return getELGGName(imageUrl);
            }
        }else if(UrlType==UrlType_LocalWeixin){
            return getLocalPicName(imageUrl);
        }
        return "";
    }
    
    private boolean checkIsSinaUrl(String imageUrl){
        if(imageUrl.length()>sinaUrlStart.length()&&
                imageUrl.startsWith(sinaUrlStart)
                &&imageUrl.contains(sinaUrlContain)){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Joins the last two path segments. For example, "x/large/abc.jpg" gives iamge_url "x/large",
     * url_start "large" and url_end "abc.jpg", so the key is "largeabc.jpg". With a single slash,
     * "x/y" becomes "xy", because lastIndexOf returns -1 and the start index becomes 0. Input
     * without any slash is returned unchanged.
     */
    private String getSinaName(String imageurl) {
        String S = imageurl;
        if (imageurl.contains("/")) {
            String iamge_url = imageurl.substring(0,
                    imageurl.lastIndexOf('/'));
            String url_start = imageurl.substring(iamge_url.lastIndexOf('/') + 1, iamge_url.length());
            String url_end = imageurl.substring(
                    imageurl.lastIndexOf('/') + 1, imageurl.length());
            S = url_start + url_end;
        }
        return S;
    }
    
    /**
     * Keeps only the last segment and strips the query markers. For example,
     * "…/icondirect.php?lastcache=12&joindate=34&guid=5&size=small" becomes
     * "12&joindate=34&guid=5&size=small" and then "12_34_5_small". Input without a slash is
     * returned unchanged.
     */
    private String getELGGName(String imageurl) {
        String name=imageurl;
        if (imageurl.contains("/")) {
            name=imageurl.substring(
                    imageurl.lastIndexOf('/') + 1, imageurl.length());
            if(name.contains("icondirect.php?lastcache=")){
                name=name.replace("icondirect.php?lastcache=", "");
            }
            if(name.contains("&joindate=")){
                name=name.replace("&joindate=", "_");
            }
            if(name.contains("&guid=")){
                name=name.replace("&guid=", "_");
            }
            if(name.contains("&size=")){
                name=name.replace("&size=", "_");
            }
        }
        return name;
    }
    
    /**
     * The whole local path is the key, so the memory map is keyed by the full path.
     */
    private String getLocalPicName(String imageurl) {
        return imageurl;
    }
    
    /**
     * Besides returning the folder name, this sets the IMAGE_CACHE_SIZE field (in MB) to the
     * type's getCacheSize. An unknown type returns "" and leaves IMAGE_CACHE_SIZE at its previous
     * value.
     */
    private String getFileUrlAndCACHE_SIZE(int ImageType){
        String url="";
        if(ImageType==ImageType_User){
            url="User";
        }else if(ImageType==ImageType_Small){
            url="Small";
        }else if(ImageType==ImageType_Medium){
            url="Middle";
        }else if(ImageType==ImageType_Normal){
            url="NormalPic";
        }
        IMAGE_CACHE_SIZE = getCacheSize(ImageType);
        return url;
    }

    /** The SD-card cache limit in MB of a type; an unknown type keeps the last one set. */
    private int getCacheSize(int ImageType){
        if(ImageType==ImageType_User||ImageType==ImageType_Medium){
            return 2;
        }else if(ImageType==ImageType_Small||ImageType==ImageType_Normal){
            return 6;
        }
        return IMAGE_CACHE_SIZE;
    }

    //if bitmap width>imageViewWidth ,it will set image width to imageViewWidth
    private synchronized void saveToImageCache(Bitmap bitmap,String imageName,int imageViewWidth,boolean isdeal){
        // The suffix must match the one that loadImageFromCache appends, or cropped entries would
        // never be found.
        if(isdeal){
            imageName=imageName+"deal";
        }
        // A key whose bitmap is still alive keeps its old value, so the first writer wins. The new
        // bitmap is neither stored nor recycled in that case.
        if(imageCache.containsKey(imageName)){
            SoftReference<Bitmap> srb = imageCache.get(imageName);
            if (srb != null) {
                //only replace an entry whose bitmap has been collected
                Bitmap temp=srb.get();
                if(temp==null){
                    srb.clear();
                    imageCache.remove(imageName);
                    //using compress
                    if(bitmap!=null&&imageViewWidth>0)bitmap=zoomBitmap(bitmap, imageViewWidth);
                    imageCache.put(imageName, new SoftReference<Bitmap>(bitmap));
                }
            }
        }else{
            //using compress
            if(bitmap!=null&&imageViewWidth>0)bitmap=zoomBitmap(bitmap, imageViewWidth);
            imageCache.put(imageName, new SoftReference<Bitmap>(bitmap));
        }
    }
    
    /**
     * Returns null on a missing key, an empty name, or a soft reference that has been cleared; it
     * never touches the SD card.
     */
    public synchronized Bitmap loadImageFromCache(String imageName,boolean isdeal) { 
        Bitmap bitmap=null;
        if(isdeal){
            imageName=imageName+"deal";
        }
        if (imageName!=null&&!imageName.equals("")) { 
            if (imageCache.containsKey(imageName)) {
                SoftReference<Bitmap> softReference = imageCache.get(imageName);
                if (softReference.get() != null) { 
                    bitmap=softReference.get();
                } 
            } 
        } 
        return bitmap; 
    }
    
    /**
     * Passes no crop settings (imageViewWidth 0, isDeal false, Ratio 0), so the memory entry uses
     * the plain name. A non-null return is a memory hit, and the callback is not called for it. A
     * null return means a background task will deliver the result, or there was no URL at all, in
     * which case no callback follows.
     */
    public Bitmap loadBitmap(final int Type,final int UrlType,final int UI_Width,
            boolean loadFromCache,
            final String imageUrl,
            final ImageCallback callback) throws OutOfMemoryError{ 
        Bitmap bitmap=null;
        if(imageUrl==null){
            return null;
        }
        //get local cache name for the image
        final String imageName=getImageName(UrlType,imageUrl);
        if (loadFromCache) {
            bitmap=loadBitmapWithCache(Type, imageName, UI_Width, imageUrl, 0, false, 0, callback);
        }else{
            bitmap=loadBitmapWithoutCache(Type, imageName, UI_Width, imageUrl, callback);
        }
        return bitmap;
    } 
    
    /**
     * Same as the overload above, but a cached load also crops to Ratio and stores the result
     * under the "deal" key. The uncached path ignores imageViewWidth, isDeal and Ratio.
     */
    public Bitmap loadBitmap(final int Type,final int UrlType,final int UI_Width,
            boolean loadFromCache,
            final String imageUrl,
            final int imageViewWidth,final boolean isDeal,final float Ratio,
            final ImageCallback callback){ 
        Bitmap bitmap=null;
        if(imageUrl==null){
            return null;
        }
        //get local cache name for the image
        final String imageName=getImageName(UrlType,imageUrl);
        if (loadFromCache) {
            bitmap=loadBitmapWithCache(Type, imageName, UI_Width, imageUrl, 
                    imageViewWidth, isDeal, Ratio, callback);
        }else{
            bitmap=loadBitmapWithoutCache(Type, imageName, UI_Width, imageUrl, callback);
        }
        return bitmap;
    } 
    
    
    /**
     * Lookup order is memory, then the SD folder for Type, then the network. A memory hit is
     * returned directly with no callback. Otherwise the method returns null at once and the task
     * later calls the callback, possibly with null.
     */
    public Bitmap loadBitmapWithCache(final int Type,final String imageName,final int UI_Width,
            final String imageUrl,
            final int imageViewWidth,final boolean isDeal,final float Ratio,
            final ImageCallback callback){
        Bitmap bitmap=loadImageFromCache(imageName,isDeal); 
        if(bitmap != null){ 
            return bitmap;
        }else{
            new AsyncTask<Object, Object, Object>(){
                @Override
                protected Bitmap doInBackground(Object... params) {
                    Bitmap bitmap=null;
                    // The folder lookup also sets IMAGE_CACHE_SIZE. width is UI_Width, so the file
                    // is decoded already shrunk.
                    bitmap=getImageFromSDCardCacheCatalog(
                            getFileUrlAndCACHE_SIZE(Type),imageName,UI_Width);
                    if(bitmap!=null){
                        //local catalog card have image
                        if(isDeal){
                            //crop image to the given ratio
                            Bitmap newBitmap=null;
                            // dealBitmap returns null when imageViewWidth or Ratio is not
                            // positive. Execution then falls through and stores the uncropped
                            // bitmap under the "deal" key.
                            newBitmap=dealBitmap(bitmap,imageViewWidth,Ratio);
                            if(newBitmap!=null){
                                saveToImageCache(newBitmap,imageName,UI_Width,isDeal);
                                // Bitmap.createBitmap may return the source itself when the crop
                                // covers the whole image, so recycling only a distinct original
                                // keeps the returned bitmap usable.
                                if(newBitmap!=bitmap)bitmap.recycle();
                                return newBitmap;
                            }
                        }
                        saveToImageCache(bitmap,imageName,UI_Width,isDeal);
                        return bitmap;
                    }else{
                        // The download is already shrunk to UI_Width, so the later
                        // saveToImageCache zoom leaves it as is.
                        bitmap = loadImageFromUrl(UI_Width,imageUrl);
                        if(bitmap!=null){
                            //crop image to the given ratio
                            if(isDeal){
                                Bitmap newBitmap=null;
                                newBitmap=dealBitmap(bitmap,imageViewWidth,Ratio);
                                if(newBitmap!=null){
                                    saveToImageCache(newBitmap,imageName,UI_Width,isDeal);
                                    // The size limit comes from getCacheSize(Type), not from the
                                    // shared IMAGE_CACHE_SIZE field. The SD card keeps
                                    // the uncropped image; only the memory cache gets the cropped
                                    // one.
                                    saveBmpDataToSdAsLocalCache(bitmap, 
                                            getFileUrlAndCACHE_SIZE(Type), 
                                            imageName,getCacheSize(Type) );
                                    // The original is recycled only after its PNG has been
                                    // written, because a recycled bitmap can no longer be
                                    // compressed.
                                    if(newBitmap!=bitmap)bitmap.recycle();
                                    return newBitmap;
                                }
                            }
                            
                            // The bitmap goes to memory before the SD write, but with UI_Width
                            // already applied the zoom inside saveToImageCache does not recycle
                            // it.
                            saveToImageCache(bitmap,imageName,UI_Width,isDeal);
                            saveBmpDataToSdAsLocalCache(bitmap, 
                                    getFileUrlAndCACHE_SIZE(Type), 
                                    imageName,getCacheSize(Type) );
                            
                            return bitmap;
                        }
                    }
                    
                    return null;
                }
    
                @Override
                protected void onPostExecute(Object result) {
                    // The cast covers the null result; ImageCallback implementations must handle
                    // null.
                    callback.imageLoaded((Bitmap)result);
                }
                
            }.executeOnExecutor(ASYNC_TASK_EXECUTOR);
        }
        return null;
    }
    
    /**
     * Never reads or writes the memory map, but still reads the type's SD folder and writes fresh
     * downloads there. It always returns null; the result arrives only through the callback.
     */
    public Bitmap loadBitmapWithoutCache(final int Type,final String imageName,final int UI_Width,
            final String imageUrl,
            final ImageCallback callback) {
        new AsyncTask<Object, Object, Object>(){
            @Override
            protected Bitmap doInBackground(Object... params) {
                Bitmap bitmap=null;
                bitmap=getImageFromSDCardCacheCatalog(
                        getFileUrlAndCACHE_SIZE(Type),imageName,UI_Width);
                if(bitmap==null){
                    bitmap = loadImageFromUrl(UI_Width,imageUrl);
                    if(bitmap!=null){
                        saveBmpDataToSdAsLocalCache(bitmap, 
                                getFileUrlAndCACHE_SIZE(Type), 
                                imageName,getCacheSize(Type) );
                        return bitmap;
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
                callback.imageLoaded((Bitmap)result);
            }
            
        }.executeOnExecutor(ASYNC_TASK_EXECUTOR);
        return null;
    }
    
    
    public void SaveImageToCacheAndSdCard(String imageurl,Bitmap bm,int width) {
        int ImageType=ImageType_Normal;
        // The local value 2 equals UrlType_LocalWeixin, so getImageName returns imageurl unchanged
        // as the key.
        int UrlType_Sina = 2;
        final String imageName = getImageName(UrlType_Sina, imageurl);
        if(bm == null){
            return;
        }
        // The full-size PNG is written before the zoom, because zoomBitmap recycles bm when it
        // shrinks it.
        saveBmpDataToSdAsLocalCache(bm, getFileUrlAndCACHE_SIZE(ImageType),
                imageName, getCacheSize(ImageType));
        if(width > 0){
            bm = zoomBitmap(bm, width);
        }
        saveToImageCache(bm, imageName, width, false);
    }
    
    /**
     * Runs synchronously on the caller's thread, including the HTTP download, so it must not run
     * on the Android main thread. It only fills the caches. The local value 0 selects the
     * getSinaName naming.
     */
    public void downloadImageAndSave(final String imageurl,final int width){
        int ImageType=ImageType_Normal;
        int UrlType_Sina = 0;
        final String imageName = getImageName(UrlType_Sina, imageurl);
        Bitmap bitmap=loadImageFromCache(imageName,false);
        if(bitmap==null){
            bitmap = getImageFromSDCardCacheCatalog(getFileUrlAndCACHE_SIZE(ImageType),imageName,width);
            if(bitmap==null){
                
                // Width 0 downloads at full size, so the SD card keeps the original and only the
                // memory copy is shrunk to width.
                bitmap = loadImageFromUrl(0,imageurl);
                if(bitmap!=null){
                    // The SD write comes before saveToImageCache, whose zoom may recycle the
                    // bitmap.
                    saveBmpDataToSdAsLocalCache(bitmap, getFileUrlAndCACHE_SIZE(ImageType), imageName,getCacheSize(ImageType) );
                    saveToImageCache(bitmap,imageName,width,false);
                }
            }else{
                saveToImageCache(bitmap,imageName,width,false);
            }
        }
    }
    
    
    /**
     * cached radioplay pictures
     */
    public Bitmap loadRadioPlayBitmapAsync(final String imageUrl,
                    final ImageCallback callback ){
        Bitmap bitmap=loadImageFromCache(imageUrl,false);
        if(bitmap==null){
            new AsyncTask<Object, Object, Object>(){
                @Override
                protected Bitmap doInBackground(Object... params) {
                    if(imageUrl != null){
                        
                        Bitmap bitmap = getImageFromSDCard(imageUrl);
                        if(bitmap==null){
                            bitmap = loadImageFromUrl(0,imageUrl);
                            if (bitmap != null){
                                saveToImageCache(bitmap,imageUrl,0,false);
                                saveBmpDataToSd(bitmap, imageUrl);
                                return bitmap;
                            }
                        }else{
                            saveToImageCache(bitmap,imageUrl,0,false);
                        }
                        return bitmap;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    callback.imageLoaded((Bitmap)result);
                }
                
            }.executeOnExecutor(ASYNC_TASK_EXECUTOR);
        }
        return bitmap;
    }
    
    
    /**
     * local cached radioplay pictures
     * if there is no image cached, then cached it
     */
    public Bitmap loadBitmapForFrequency(final String imageUrl) throws OutOfMemoryError{ 
        Bitmap bitmap=null;
        if(imageUrl != null){
            bitmap = getImageFromSDCard(imageUrl);
            if(bitmap==null){
                bitmap = loadImageFromUrl(0,imageUrl);
                if (bitmap != null){
                    saveBmpDataToSd(bitmap, imageUrl);
                    return bitmap;
                }
                
            }
            return bitmap;
        }
        return null;
    }
    
    /** 
    * load image from url, zoomed to UI_Width unless it is 0; tries up to three times
    */
    public Bitmap loadImageFromUrl(int UI_Width,String url) {
        URL m;
        Bitmap bitmap=null;
        try {
            // A malformed URL is logged and returns null without any attempts.
            m = new URL(url);
        } catch (MalformedURLException e) {
            m=null;
            Log.v("TAG", e.getMessage());
        }
        if (m == null) {
            Log.v("TAG", "Url is Null!!");
            return bitmap;
        }
        // Makes up to three attempts. An IOException or an undecodable body moves on to the next
        // attempt, and the loop stops at the first non-null bitmap. An OutOfMemoryError returns
        // null at once without retrying.
        for(int i=0;i<3;i++){ 
            try {
                HttpURLConnection conn=(HttpURLConnection)m.openConnection();
                conn.setDoInput(true);
                // Each attempt waits at most 15 seconds to connect and at most 15 seconds for each
                // read.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                InputStream i1=conn.getInputStream();
                byte[] data=getBytes(i1);
                i1.close();
                // getBytes returns null after a read error, which skips decoding and retries.
                if(data!=null){
                    try {
                        if(UI_Width==0){
                            bitmap=BitmapFactory.decodeByteArray(data, 0,data.length);
                        }else{
                            Bitmap Compressbitmap=BitmapFactory.decodeByteArray(data, 0,data.length);
                            if(Compressbitmap!=null){
                                // zoomBitmap only shrinks, so images narrower than UI_Width keep
                                // their size.
                                bitmap=zoomBitmap(Compressbitmap,UI_Width);
                            }
                        }
                        
                        
                        if(bitmap!=null){
                            break;
                        }
                    } catch(OutOfMemoryError E){
                        E.printStackTrace();
                        if(bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            System.gc();
                        }
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap; 
        
    }
    
    /**
     * Scales to UI_Width while keeping the aspect ratio, only when the bitmap is wider. For
     * example, 1000x800 with UI_Width 400 gives SF 0.4 and 400x320. After a shrink the input is
     * recycled and must not be used again; otherwise the same object is returned.
     */
    private Bitmap zoomBitmap(Bitmap bitmap,int UI_Width){
        Bitmap backbitmap=bitmap;
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        if(width>UI_Width){
            float SF=(float)UI_Width/width;
            int newheight = (int) (height * SF);
            Bitmap newBitmap = ThumbnailUtils.extractThumbnail(backbitmap, UI_Width, newheight);
            bitmap.recycle();
            backbitmap=newBitmap;
        }
        return backbitmap;
    }
    
    /**
     * Centre-crops to the width/height Ratio and does not recycle the input. For example, 800x400
     * with Ratio 1 has bmpSF 2, so dis=(800-400*1)*0.5=200, giving a 400x400 crop from x=200. For
     * 400x800 the else branch computes dis=(800-400)*0.5=200 and crops 400x400 from y=200. It
     * returns null for a null bitmap, a non-positive imageViewWidth, size or Ratio, or an
     * OutOfMemoryError; imageViewWidth is only checked, not used for sizing.
     */
    public Bitmap dealBitmap(Bitmap bitmap,int imageViewWidth,float Ratio){
        Bitmap newBitmap=null;
        if(imageViewWidth>0&&bitmap!=null){
            int width=bitmap.getWidth();
            int height=bitmap.getHeight();
            if(width>0&&height>0&&Ratio>0){
                int dis=0;
                float bmpSF=(float)width/height;
                if(bmpSF>Ratio){
                    //reserver height
                    dis=(int) ((width-height*Ratio)*0.5);
                    if (dis>=0) {
                        try {
                            newBitmap=Bitmap.createBitmap(bitmap, 
                                    dis, 0, 
                                    width-2*dis, height);
                        } catch (OutOfMemoryError E) {
                            Log.w("OutOfMemoryError", E);
                        }
                    }
                    
                }else{
                    //reserver width
                    float widthHeightSF=(float)width/Ratio;
                    dis=(int) ((height-widthHeightSF)*0.5);
                    if (dis>=0) {
                        try {
                            newBitmap=Bitmap.createBitmap(bitmap, 
                                    0, dis, 
                                    width, height-2*dis);
                        } catch (OutOfMemoryError E) {
                            Log.w("OutOfMemoryError", E);
                        }
                    }
                    
                }
            }
        }
        return newBitmap;
    }
    
    
    /**
     * deal image for notify ui, will make image auto fit the view area, and will
     * after that, if the bitmap area is bigger than view area ,it will cut the image area,
     * if not, it will show original bitmap part 
     */
    public static Bitmap dealNotifyBitmap(Bitmap bitmap,int imageViewWidth,int imageViewHeight){
        Bitmap newBitmap=null;
        if(imageViewWidth>0&&imageViewHeight>0&&bitmap!=null){
            int image_width=bitmap.getWidth();
            int image_height=bitmap.getHeight();
            if(image_width>0&&image_height>0){
                int new_image_height=image_height;
                float ViewSF=(float)imageViewWidth/(float)imageViewHeight;
                float imageSF=(float)image_width/(float)image_height;
                float Py=(float)imageViewWidth/(float)image_width;
                // When the image is at least as wide, relative to its height, as the view, the
                // whole image is scaled by Py so that its width matches the view.
                if(ViewSF<=imageSF){
                    Py=(float)imageViewWidth/(float)image_width;
                    
                }else{
                    // When the view is relatively wider, the top part of the image is kept at the
                    // view's ratio and then scaled by Py. For example, a 200x100 view and a
                    // 400x400 image give new_image_height 200 and Py 0.5, so the top 400x200
                    // becomes 200x100.
                    new_image_height=(int) (image_width/ViewSF);
                    int new_image_width=(int) (image_width*Py);
                    int scale_image_height=(int) (new_image_height*Py);
                    Matrix matrix = new Matrix();
                    matrix.postScale(Py,Py);
                    try {
                        newBitmap=Bitmap.createBitmap(bitmap, 0, 0, image_width, new_image_height, matrix, true);
                    } catch (OutOfMemoryError E) {
                        Log.w("OutOfMemoryError", E);
                    }
                    return newBitmap;
                }
                // An image that already fits exactly yields null, meaning the caller should keep
                // the original.
                if(ViewSF==imageSF&&Py==1){
                    return null;
                }
                int new_image_width=(int) (image_width*Py);
                new_image_height=(int) (new_image_height*Py);
                Matrix matrix = new Matrix();
                matrix.postScale(Py,Py);
                try {
                    // For example, a 100x100 view and a 400x200 image give Py 0.25 and a 100x50
                    // result.
                    newBitmap=Bitmap.createBitmap(bitmap, 0, 0, image_width, image_height, matrix, true);
                } catch (OutOfMemoryError E) {
                    Log.w("OutOfMemoryError", E);
                }
            }
        }
        return newBitmap;
    }
    
    /**
     * Fits the bitmap inside newWidth x newHeight while keeping its aspect ratio, without ever
     * enlarging. It returns the input itself when both targets exceed its size, when bitmap is
     * null, or when scaling runs out of memory.
     */
    public static Bitmap dealBitmap(Bitmap bitmap,int newWidth,int newHeight){
        Bitmap newBitmap=bitmap;
        if(bitmap!=null){
            int width=bitmap.getWidth();
            int height=bitmap.getHeight();
            int bitmap_new_width=width;
            int bitmap_new_height=height;
            if(newWidth>width&&newHeight>height){
                return bitmap;
            }else if(newWidth>width){
                float scale=(float)height/newHeight;
                bitmap_new_height=newHeight;
                bitmap_new_width=(int) (width/scale);
            }else if(newHeight>height){
                float scale=(float)width/newWidth;
                bitmap_new_width=newWidth;
                bitmap_new_height=(int) (height/scale);
            }else{
                float bm_scale=(float)width/height;
                float scale;
                float new_scale=(float)newWidth/newHeight;
                if(bm_scale>new_scale){
                    scale=(float)width/newWidth;
                    bitmap_new_width=newWidth;
                    bitmap_new_height=(int) (height/scale);
                }else{
                    scale=(float)height/newHeight;
                    bitmap_new_height=newHeight;
                    bitmap_new_width=(int) (width/scale);
                }
            }
            try {
                newBitmap=Bitmap.createScaledBitmap(bitmap, bitmap_new_width, bitmap_new_height, true);
            } catch (OutOfMemoryError E) {
                Log.w("OutOfMemoryError", E);
            }
        }
        
        
        return newBitmap;
    }
    
    
    /**
     * Reads 4 KB chunks until end of stream and closes the stream itself. Any exception is logged
     * and yields null, discarding partial data.
     */
    private byte[] getBytes(InputStream is)throws IOException{
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        int len = -1;  
        int imgSize = 1024*4;
        byte[] bs=null;
        try{
            byte[] buffer = new byte[imgSize];  
            while ((len = is.read(buffer, 0, imgSize)) != -1) {  
                baos.write(buffer, 0, len);  
                baos.flush();  
            }  
            bs=baos.toByteArray();
            baos.close();
            is.close();
        }catch(Exception E){
            Log.i("tag", E.toString()+"");
            
        }finally{}
        return bs;
    }
    
    /**
     * get image from cached sdcard
     */
    public Bitmap getImageFromSDCard(String fileurl){
        String sdPath=Environment.getExternalStorageDirectory().toString();
        File root1 = new File(sdPath + LibApplication.SdPath);
        //get image name
        int lastIndex = fileurl.lastIndexOf('/');
        int lastLocalIndex=fileurl.length();
        // The substring keeps the leading slash; for "…/img/a.png" it is "/a.png", which File
        // places directly under root1.
        String filename = fileurl.substring(lastIndex,lastLocalIndex);
        
        File catalogCard1 = new File(root1, filename);
        String localFileName2 = catalogCard1.getAbsolutePath();
        // The file's time is updated before decoding, so a read marks it as recently used for the
        // oldest-first deletion in the trimming methods. A missing file stays missing, and
        // decodeFile returns null for it.
        updateFileTime(root1.getPath(),filename);
        Bitmap bitmap=null;
        try{
            bitmap = BitmapFactory.decodeFile(localFileName2);
        }catch(OutOfMemoryError E) {
            bitmap=null;
            E.printStackTrace();
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        
        return bitmap;
    }
    
    /**
     * get image from cached sdcard catalog
     */
    public Bitmap getImageFromSDCardCacheCatalog(String fileurl,String filename,int width){
        String sdPath=Environment.getExternalStorageDirectory().toString();
        File root1 = new File(sdPath + ImagePath+fileurl+"/");
        File catalogCard1 = new File(root1, filename);
        String localFileName2 = catalogCard1.getAbsolutePath();
        updateFileTime(root1.getPath(),filename);
        Bitmap bitmap=null;
        if(width==0){
            try{
                bitmap = BitmapFactory.decodeFile(localFileName2);
            }catch(OutOfMemoryError E) {
                bitmap=null;
                E.printStackTrace();
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
        }else{
            try{
                Bitmap bitmap1 = BitmapFactory.decodeFile(localFileName2);
                if(bitmap1!=null){
                    bitmap=zoomBitmap(bitmap1,width);
                }
            }catch(OutOfMemoryError E) {
                bitmap=null;
                E.printStackTrace();
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
        }
        
            
        
        return bitmap;
    }
    
    /**
     * cache data to sdcard with image terminal
     * the method can remove the cached image file
     */
    public boolean saveBmpDataToSd(Bitmap bm,String url){
        boolean save=false;
        // if sdcard is ready to work
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            if(bm==null){
                Log.w(TAG, " trying to savenull bitmap");
                return save;
            }
            
            //get image name
            int lastIndex = url.lastIndexOf('/');
            String filename = url.substring(lastIndex, url.length());
            String sdPath=Environment.getExternalStorageDirectory().toString();
            File path = new File(sdPath + LibApplication.SdPath);
            if(checkImpImageCache==false){
                checkAndRemoveCache(path.getPath(),CACHE_SIZE);
                checkImpImageCache=true;
            }else if (FREE_SD_SPACE_NEEDED > freeSpaceOnSd()) {
                Log.w(TAG, "Low free space onsd, do not save");
                removeCache(path.getPath());
                return save;
            }
            if (!path.exists()) {
                path.mkdirs();  
            }
            File newFile = new File(path, filename);
            save=saveToSD(bm, newFile);
        }
        return save;
    }
    
    /**
     * cache data to sdcard with image terminal
     * the method can remove the cached image file
     */
    public boolean saveBmpDataToSdAsLocalCache(Bitmap bm,String fileurl,String filename,int CACHE_SIZE){
        boolean save=false;
        if (FileUtils.checkSDAvailable()) {
            if(bm==null){
                Log.w(TAG, " trying to savenull bitmap");
                return save;
            }
            
            String sdPath=Environment.getExternalStorageDirectory().toString();
            File path = new File(sdPath + ImagePath+fileurl+"/");
            
            if(checkImageCache==false){
                checkAndRemoveCache(path.getPath(),CACHE_SIZE);
                checkImageCache=true;
            }else if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
                Log.w(TAG, "Low free space onsd, do not cache");
                removeCache(path.getPath());
                return save;
            }
            if (!path.exists()) {
                path.mkdirs();  
            }
            File newFile = new File(path, filename);
            save=saveToSD(bm, newFile);
        }
        return save;
    }
    
    /**
     * Overwrites any existing file. PNG is lossless, so the quality value 100 has no effect. The
     * finally block closes the stream on failure paths, and save is set only after compress, flush
     * and close have all succeeded.
     */
    public boolean saveToSD(Bitmap bm,File cacheFile) {
        boolean save=false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
            if (bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                Log.v(TAG, "Success");
                out.close();
                save=true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v(TAG, "dataStream error！！");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return save;
    }
    
    /**
     * The product is computed in double so that large cards do not overflow int, and the result is
     * truncated to whole MB. For example, 100000 blocks of 4096 bytes are 409600000 bytes, which
     * gives 390.
     */
    public int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
        return (int) sdFreeMB;
    }
    
    public void updateFileTime(String dir,String fileName) {
        File file = new File(dir,fileName);
        long newModifiedTime = System.currentTimeMillis();
        // The boolean result of setLastModified is ignored, so a missing file is not an error
        // here.
        file.setLastModified(newModifiedTime);
    }

    /**
     * simple LRU algorithm
     */
    public void checkAndRemoveCache(String dirPath,int CACHE_SIZE) {
        Log.i("checkAndRemoveCache", "checkAndRemoveCache");
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            Log.i("removeCache", "files is null");
            return;
        }else{
            if(files.length==0){
                return;
            }
        }
        
        int dirSize=0;
        for(int i=0;i<files.length;i++){
            dirSize = (int) (dirSize+files[i].length());
        }
        if(dirSize > CACHE_SIZE*MB
                || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()){
            // For example, 10 files give 5 deletions and a single file gives 1, so at least one
            // file always goes.
            int removeFactor = (int) (0.4*files.length+1); 
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            if (files.length >= 2) {
                Arrays.sort(files, new FileLastModifSort());
            }
            for (int i = 0; i < removeFactor; i++) {
                File file=files[i];
                if(file!=null && file.exists()){
                    file.delete();
                }
            }
        }
    }
    
    /**
     * simple LRU algorithm
     */
    public void removeCache(String dirPath) {
        Log.i("removeCache", "removeCache");
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            Log.i("removeCache", "files is null");
            return;
        }else{
            if(files.length==0){
                return;
            }
        }
        int removeFactor = (int) (0.4*files.length+1); 
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        if (files.length >= 2) {
            Arrays.sort(files, new FileLastModifSort());
        }
        for (int i = 0; i < removeFactor; i++) {
            File file=files[i];
            if(file!=null && file.exists()){
                file.delete();
            }
        }
    }
    
    /**
     * Sorts by ascending last-modified time, so index 0 is the file touched longest ago. Any null
     * argument compares as smaller.
     */
    class FileLastModifSort implements Comparator<File> {
        public int compare(File arg0, File arg1) {
            if (arg0 == null || arg1 == null) {
                return -1;
            }
            if (arg0.lastModified() > arg1.lastModified()) {
                return 1;
            } else if (arg0.lastModified() == arg1.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
    
    /**
     * remove files which have expired
     */
    public void removeExpiredCache(String dirPath,String filename){
        File file = new File(dirPath, filename);
        if (file.exists() && (System.currentTimeMillis()-file.lastModified() > mTimeDiff)){
            Log.i(TAG, "Clear some expiredcache files ");
            file.delete();
        }
    }
}
