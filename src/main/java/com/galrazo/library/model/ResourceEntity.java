/*
 * Tracks one media file being uploaded: its local path and name, size, type (PIC, AUDIO or VIDEO),
 * task and resource ids, server url, upload position, and a status from UPLOADING to
 * UPLOAD_FAILED. Status, position, url and resourceId go through synchronized accessors, so
 * threads reading progress see consistent values. The object is Serializable, but handler and the
 * progress listener are transient, so a deserialized copy has both set to null and needs a new
 * listener.
 */
package com.galrazo.library.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Serializable;

public class ResourceEntity implements Serializable{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * 状态
     */
    private int status;

    public static final int UPLOADING = 0;

    public static final int UPLOAD_WAITING = 1;

    public static final int UPLOAD_FINISH = 2;

    public static final int UPLOAD_FAILED = 3;

    /*存储的id*/
    public int id;

    /*媒体资源的类型,比如PIC, AUDIO, VIDEO*/
    public int resourceType;

    /*上传下载的标识id*/
    public String taskId;

    /*资源文件总大小(byte为单位)*/
    public long contentLength;

    /*媒体文件名(包含后缀)*/
    public String fileName;

    public transient Handler handler;

    /*当前上传到服务器资源的位置*/
    private long uploadPosition;

    /*资源文件本地路径*/
    public String path;

    /*需要显示的资源文件服务器路径*/
    private String url;
    
    /*发送文件服务器返回的resourceId*/
    private String resourceId;
    /*最原始的文件id*/
    public String origId;
    
    private transient UpResProgressListener upResProgressListener;
    
    public static final int PIC = 0;
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;
    
    /**
     * resourceId is stored through its synchronized setter, while every other argument is assigned
     * directly.
     */
    public ResourceEntity(int id, String resourceId, String taskId, String fileName, int resourceType, long contentLength,
    		int status, long uploadPosition, String path, String url, String origId) {
        this.id = id;
        setResourceId(resourceId);
        this.taskId = taskId;
        this.fileName = fileName;
        this.resourceType = resourceType;
        this.contentLength = contentLength;
        this.status = status;
        this.uploadPosition = uploadPosition;
        this.path = path;
        this.url = url;
        this.origId = origId;

        // Handler(Callback) binds to the calling thread's Looper. The constructor must therefore
        // run on a thread that has one, such as the main thread, or Android throws a
        // RuntimeException.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                int statusCode = bundle.getInt("statusCode");

                return false;
            }
        });
    }
    
    /**
     * These synchronized accessors all lock on this instance, so a value written through one
     * setter is visible to a reader using the matching getter on another thread.
     */
    public synchronized int getStatus() {
        return status;
    }
    
    public synchronized void setStatus(int status) {
        this.status = status;
    }
    
    public synchronized void setUploadPosition(long uploadPosition) {
        this.uploadPosition = uploadPosition;
    }
    
    public synchronized long getUploadPosition() {
        return uploadPosition;
    }
    
    public synchronized void setUrl(String url) {
        this.url = url;
    }
    
    public synchronized String getUrl() {
        return url;
    }
    
    public synchronized void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    
    public synchronized String getResourceId() {
        return resourceId;
    }

    private void sendProgress(Bundle bundle) {
        String url = bundle.getString("url");
        long position = bundle.getLong("position");
        uploadPosition = position;
        
        if(url != null) {
            this.url = url;
        }
        if(position > contentLength) {
            return;
        }
        if (upResProgressListener != null) {
        	upResProgressListener.onUploadResProgress(position, url);
        }
    }

    // 上传异常,状态置为失败并通知监听者
    private void sendException(final int exceptionCode) {
        status = UPLOAD_FAILED;
        if (upResProgressListener != null) {
        	Log.w("onUploadResException", exceptionCode+"");
        	upResProgressListener.onUploadResException(exceptionCode);
        }
    }
    
    public void setUpResProgressListener(UpResProgressListener upResProgressListener) {
    	this.upResProgressListener = upResProgressListener;
    }
    
    public UpResProgressListener getUpResProgressListener() {
    	return upResProgressListener;
    }
    
    /**
     * Receives upload callbacks. onUploadResProgress gets the byte position and the url known so
     * far, and onUploadResException gets a numeric error code.
     */
    public interface UpResProgressListener {
        void onUploadResProgress(long progress, String url);
        
        void onUploadResException(int exceptionCode);
    }
    
}
