/*
 * Keeps one tab's id, name, icon URLs and column count, and turns them into what is shown. getName
 * resolves a per-language name from a JSON string and caches it, and getIcon and getIconSelected
 * return bitmaps, starting a background IconGetThread when either is still null. That thread picks
 * high-resolution URLs on HD screens, loads both bitmaps synchronously through SyncImageLoader and
 * stores them on the model, so a first call usually returns null and a later call sees the bitmap.
 * The iconGetThread field is non-null while a load is pending and is cleared when the thread ends.
 */
package com.galrazo.library.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.utils.DisplayUtils;
import com.galrazo.library.utils.SyncImageLoader;

import org.json.JSONObject;

public class LightAppTabModel {
	private int id;
	private int tabID;
	private String name;
	private String iconUrl;
	private String iconSelectedurl;
	private String iconUrl_High;
	private String iconSelectedurl_High;
	private String multiLanName;
	/**
	 * Stays 1 with the no-argument constructor; the full constructor overwrites it with its
	 * argument.
	 */
	private int showColumn = 1;
	private Bitmap	icon;
	private Bitmap iconSelected;
	private IconGetThread iconGetThread;

	public LightAppTabModel() {
	}
	
	
	public LightAppTabModel(int id, int tabID, String name, String iconUrl,
			String iconSelectedurl, String iconUrl_High,
			String iconSelectedurl_High, int showColumn) {
		super();
		this.id = id;
		this.tabID = tabID;
		this.name = name;
		this.iconUrl = iconUrl;
		this.iconSelectedurl = iconSelectedurl;
		this.iconUrl_High = iconUrl_High;
		this.iconSelectedurl_High = iconSelectedurl_High;
		this.showColumn = showColumn;
	}


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTabID() {
		return tabID;
	}
	public void setTabID(int tabID) {
		this.tabID = tabID;
	}
	/**
	 * name may be a JSON object keyed by language. LibApplication.languageInt picks the key: 0 is
	 * "cn", 1 is "tw", 2 is "en", and any other value falls back to "cn". After a first successful
	 * lookup the result stays in multiLanName and is returned as is, until setName.
	 */
	public String getName() {
		String localName;
		// A cached translation wins, so a later change of LibApplication.languageInt has no effect
		// until setName clears the cache.
		if (!TextUtils.isEmpty(multiLanName)) {
			localName = multiLanName;
		} else if (TextUtils.isEmpty(name)) {
			localName = "";
		} else {
			try{
				JSONObject langObject = new JSONObject(name);
				if (langObject != null) {
					switch (LibApplication.languageInt) {
					case 0:	//中文
						// A missing key counts as null, so with languageInt 0 and name
						// {"en":"Mail"} nothing is cached, the raw JSON text is returned, and the
						// lookup repeats on every call.
						if (!langObject.isNull("cn")) {
							multiLanName = langObject.getString("cn");
						}
						break;
					case 1:	//繁体中文
						if (!langObject.isNull("tw")) {
							multiLanName = langObject.getString("tw");
						}
						break;
					case 2:	//英语
						if (!langObject.isNull("en")) {
							multiLanName = langObject.getString("en");
						}
						break;
					default:
						if (!langObject.isNull("cn")) {
							multiLanName = langObject.getString("cn");
						}
						break;
					}
	
					if (!TextUtils.isEmpty(multiLanName)) {
						localName = multiLanName;
					} else {
						localName = name;
					}
				} else {
					localName = name;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				localName = name;
			}
		}
		return localName;
	}

	public String getNameOri(){
		return name;
	}
	public void setName(String name) {
		this.name = name;
		multiLanName = null;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getIconSelectedurl() {
		return iconSelectedurl;
	}
	public void setIconSelectedurl(String iconSelectedurl) {
		this.iconSelectedurl = iconSelectedurl;
	}
	public String getIconUrl_High() {
		return iconUrl_High;
	}
	public void setIconUrl_High(String iconUrl_High) {
		this.iconUrl_High = iconUrl_High;
	}
	public String getIconSelectedurl_High() {
		return iconSelectedurl_High;
	}
	public void setIconSelectedurl_High(String iconSelectedurl_High) {
		this.iconSelectedurl_High = iconSelectedurl_High;
	}

	public int getShowColumn() {
		return showColumn;
	}
	public void setShowColumn(int showColumn) {
		this.showColumn = showColumn;
	}
	public Bitmap getIcon() {
		// Returns at once without waiting for the load, so the first call normally yields null.
		if(icon == null){
			startIconGetThread();
		}
		
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}


	public Bitmap getIconSelected() {
		if(iconSelected == null){
			startIconGetThread();
		}
		
		return iconSelected;
	}

	public void setIconSelected(Bitmap iconSelected) {
		this.iconSelected = iconSelected;
	}
	
	public void startIconGetThread(){
		// A thread is made only when none is pending, and the field is set before start, so calls
		// made meanwhile, including those from inside run, start no second thread.
		if(iconGetThread == null){
			iconGetThread = new IconGetThread(this);
			
			if(!iconGetThread.isRunning()){
				iconGetThread.start();
			}
		}
	}
	
	public class IconGetThread extends Thread implements Runnable{
        private volatile boolean isRunning = false;
		private LightAppTabModel lightAppTabModel = null;
		
		public IconGetThread(LightAppTabModel lightAppTabModel) {
			this.lightAppTabModel = lightAppTabModel;
		}
		
		@Override
		public void run() {
			isRunning = true;
			if(lightAppTabModel != null){
				Bitmap newIcon = null;
				Bitmap newIconSelected = null;
				
				String iconUrl = lightAppTabModel.getIconUrl();
				String iconSelectedurl = lightAppTabModel.getIconSelectedurl();
				
				// On HD screens a non-empty high-resolution URL replaces the normal one, while an
				// empty one keeps it; with no context the normal URLs are used.
				if(LibApplication.getContext() != null && DisplayUtils.checkIsScreenHD(LibApplication.getContext())){
					if(!TextUtils.isEmpty(lightAppTabModel.getIconUrl_High())){
						iconUrl = lightAppTabModel.getIconUrl_High();
					}
					
					if(!TextUtils.isEmpty(lightAppTabModel.getIconSelectedurl_High())){
						iconSelectedurl = lightAppTabModel.getIconSelectedurl_High();
					}
				}
				
				try {
					// These getIcon and getIconSelected calls run while iconGetThread is still
					// set, so they only report whether a bitmap exists and start no thread; a
					// bitmap set meanwhile is not reloaded.
					if(!TextUtils.isEmpty(iconUrl) && lightAppTabModel.getIcon() == null){
						newIcon = SyncImageLoader.getInstance().loadBitmap(iconUrl);
					}
					
					if(!TextUtils.isEmpty(iconSelectedurl) && lightAppTabModel.getIconSelected() == null){
						newIconSelected = SyncImageLoader.getInstance().loadBitmap(iconSelectedurl);
					}
					
					if(newIcon != null){
						lightAppTabModel.setIcon(newIcon);
					}
					if(newIconSelected != null){
						lightAppTabModel.setIconSelected(newIconSelected);
					}
				} catch (BaseException e) {
					e.printStackTrace();
				}
			}
			
			isRunning = false;
			// This is the field of the model that started the thread; clearing it lets a later
			// null icon trigger another load.
			iconGetThread = null;
		}

        public boolean isRunning(){
            return isRunning;
        }
	}
}
