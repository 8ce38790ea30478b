/*
 * Holds one part of a chat message: text, a link, a local path, file name and size, download
 * progress, checksum, thumbnail and server URLs, the sending terminal and an optional location.
 * The class has no logic beyond getters and setters. Each constructor fills a different subset of
 * fields, and every field it skips keeps its default of 0 or null.
 */
package com.galrazo.library.model;

public class IMContent {
	private int id;
	private int imId;
	private int contentType;
	private String text;
	private String link;
	private String path;
	private String format;
	/**
	 * This is separate from contentSize. The constructors that take format fill length, the ones
	 * that take contentName fill contentSize, and several fill both, so code reading a size has to
	 * know which constructor built the object.
	 */
	private long length;
	
	private String        contentName; //文件名称
	private long          contentSize; //文件大小
	/**
	 * Stored as given; no setter or constructor limits it to a range.
	 */
	private int           progress; //下载进度
	private String        checkSum;//校验和
	private String        thumUrl;
	public static final String ANDROID_TYPE = "Android";
	public static final String IOS_TYPE = "IOS";
	public static final String PC_TYPE = "PC";
	
	//默认校验和
	public static final String DEFAULT_NULL_CHECKSUM = "null";
	
	/**
	 * 文件接收来源终端
	 */
	private String fileReceiveFromTerminal;
	
	/**文件下载服务器路径*/
	private String oriUrl;
	
	/**
	 * Every field starts at 0 or null; locInfo is explicitly null.
	 */
	public IMContent() {
		super();
	}
	
	/**
	 * Fills name, type, path and contentSize only; format, length, text and the URLs stay null or
	 * 0.
	 */
	public IMContent(String contentName, int contentType, String path, long contentSize) {
		super();
		
		this.contentName = contentName;
		this.contentType = contentType;
		this.path = path;
		this.contentSize = contentSize;
	}
	

	/**
	 * Takes length and format but no file name, so contentSize stays 0.
	 */
	public IMContent(int id, int imId, int contentType, String text, String link,
			String path, String format,long length) {
		super();
		
		this.id = id;
		this.imId = imId;
		this.contentType = contentType;
		this.text = text;
		this.link = link;
		this.path = path;
		this.format = format;
		this.length = length;
	
	}
	
	/**
	 * The only constructor that sets all of id, imId, file details, thumbnail and server URL
	 * together.
	 */
	public IMContent(int id, int imId, int contentType, String text, String link,
			String path, String format,long length,
			String contentName,
			long contentSize,
			int progress,
			String checkSum,
			String thumUrl,
			String oriUrl
			) {
		super();
		
		this.id = id;
		this.imId = imId;
		this.contentType = contentType;
		this.text = text;
		this.link = link;
		this.path = path;
		this.format = format;
		this.length = length;
		
		
		this.contentName = contentName;
		this.contentSize = contentSize;
		this.progress = progress;
		this.checkSum = checkSum;
		this.thumUrl=thumUrl;
		this.oriUrl=oriUrl;
	}
	
	/**
	 * A text-only part: every field except contentType and text stays 0 or null.
	 */
	public IMContent( int contentType, String text) {
		super();
		
		this.contentType = contentType;
		this.text = text;
	}

	/**
	 * Takes contentSize but neither format nor length, which stay null and 0.
	 */
	public IMContent( int contentType, String text, String link,
			String path, long contentSize,String contentName, 
		    int progress, //下载进度
			String checkSum) {
		super();

		this.contentType = contentType;
		this.text = text;
		this.link = link;
		this.path = path;
		this.contentSize = contentSize;
		this.contentName = contentName;
		this.progress = progress;
		this.checkSum = checkSum;
	
	}
	
	/**
	 * Takes format and length but leaves contentName and contentSize at null and 0.
	 */
	public IMContent( int contentType, String text, String link,
			String path, String format,long length,
			int progress,
			String checkSum
			) {
		super();

		this.contentType = contentType;
		this.text = text;
		this.link = link;
		this.path = path;
		this.format = format;
		this.length = length;
	    this.progress = progress;
	    this.checkSum = checkSum;
	}
	
	public IMContent( int contentType, String text, String link,
			String path, String format,long length,String contentName, 
		    long contentSize,
			int progress,
			String checkSum
			) {
		super();

		this.contentType = contentType;
		this.text = text;
		this.link = link;
		this.path = path;
		this.format = format;
		this.length = length;
		
		this.contentName = contentName;
	    this.contentSize = contentSize;
	    this.progress = progress;
	    this.checkSum = checkSum;
	}
	/**
	 * Fills every file field including both URLs, but id and imId stay 0.
	 */
	public IMContent( int contentType, String text, String link,
			String path, String format,long length,String contentName, 
		    long contentSize,
			int progress,
			String checkSum, String thumUrl,
			String oriUrl
			) {
		super();

		this.contentType = contentType;
		this.text = text;
		this.link = link;
		this.path = path;
		this.format = format;
		this.length = length;
		
		this.contentName = contentName;
	    this.contentSize = contentSize;
	    this.progress = progress;
	    this.checkSum = checkSum;
	    this.thumUrl = thumUrl;
	    this.oriUrl = oriUrl;
	}

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public int getImId() {
		return imId;
	}


	public void setImId(int imId) {
		this.imId = imId;
	}


	public int getContentType() {
		return contentType;
	}


	public void setContentType(int contentType) {
		this.contentType = contentType;
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public String getLink() {
		return link;
	}


	public void setLink(String link) {
		this.link = link;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public String getFormat() {
		return format;
	}


	public void setFormat(String format) {
		this.format = format;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getLength() {
		return length;
	}
	public String getContentName() {
		return contentName;
	}


	public void setContentName(String contentName) {
		this.contentName = contentName;
	}


	public long getContentSize() {
		return contentSize;
	}


	public void setContentSize(long contentSize) {
		this.contentSize = contentSize;
	}


	public int getProgress() {
		return progress;
	}


	public void setProgress(int progress) {
		this.progress = progress;
	}


	public String getCheckSum() {
		return checkSum;
	}


	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
	
	public void setThumUrl(String thumUrl) {
		this.thumUrl = thumUrl;
	}


	public String getThumUrl() {
		return thumUrl;
	}
	/**
	 * 设置文件下载服务器路径
	 */
	public void setOriUrl(String oriUrl){
		this.oriUrl = oriUrl;
	}
	/**
	 * 获取文件下载服务器路径
	 */
	public String getOriUrl(){
		return oriUrl;
	}
	/**
	 * 位置信息
	 */
	private ChatLocationInfo locInfo = null;

	public ChatLocationInfo getLocInfo() {
		return locInfo;
	}

	public void setLocInfo(ChatLocationInfo locInfo) {
		this.locInfo = locInfo;
	}

	public String getFileReceiveFromTerminal() {
		return fileReceiveFromTerminal;
	}

	public void setFileReceiveFromTerminal(String fileReceiveFromTerminal) {
		this.fileReceiveFromTerminal = fileReceiveFromTerminal;
	}

}
