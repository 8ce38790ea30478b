/*
 * Holds one location fix: coordinates, accuracy, a creation time, the method name, address parts
 * from country down to road, and an optional image path and URL. Longitude, latitude and accuracy
 * start at -1 and creatTime at 0. All constructors overwrite the coordinates. The two long
 * constructors stamp creatTime from the current clock, while the short one takes the time and
 * image URL as given. toString builds a multi-line report, and toChatLocationInfo copies a subset
 * of fields into a ChatLocationInfo.
 */
package com.galrazo.library.model;

public class ICTLocationInfo {

	/** 经度 */
	private double longitude = -1;
	/** 纬度 */
	private double latitude = -1;
	/** 位置精度:米 */
	private float accuracy = -1;
	/** 位置创建时间 */
	private long creatTime = 0;
	
	/** 定位方法 */
	private String locationMethod;
	/** 位置描述 */
	private String locDesc;
	/** 位置地址国家 */
	private String locCountry;
	/** 位置地址省 */
	private String locProvince;
	/** 位置地址城市 */
	private String locCity;
	/** 位置地址区县 */
	private String locDistrict;
	/** 位置地址街道 */
	private String locRoad;
	/** 位置图片存储路径 */
	private String imagePath;
	/** 位置图片url */
	private String imageUrl;

	/**
	 * Sets every field except imagePath and imageUrl, which stay null. creatTime is taken from
	 * System.currentTimeMillis, in milliseconds since the epoch.
	 */
	public ICTLocationInfo(double longitude, double latitude, float accuracy,
			String locationMethod, String locDesc, String locCountry,
			String locProvince, String locCity, String locDistrict,
			String locRoad) {
		super();
		this.longitude = longitude;
		this.latitude = latitude;
		this.accuracy = accuracy;
		this.locationMethod = locationMethod;
		this.locDesc = locDesc;
		this.locCountry = locCountry;
		this.locProvince = locProvince;
		this.locCity = locCity;
		this.locDistrict = locDistrict;
		this.locRoad = locRoad;
		this.creatTime = System.currentTimeMillis();
	}

	/**
	 * Same as the previous constructor, plus imagePath and imageUrl, and it also stamps the
	 * current time.
	 */
	public ICTLocationInfo(double longitude, double latitude, float accuracy,
			String locationMethod, String locDesc, String locCountry,
			String locProvince, String locCity, String locDistrict,
			String locRoad, String imagePath, String imageUrl) {
		super();
		this.longitude = longitude;
		this.latitude = latitude;
		this.accuracy = accuracy;
		this.locationMethod = locationMethod;
		this.locDesc = locDesc;
		this.locCountry = locCountry;
		this.locProvince = locProvince;
		this.locCity = locCity;
		this.locDistrict = locDistrict;
		this.locRoad = locRoad;
		this.imagePath = imagePath;
		this.imageUrl = imageUrl;
		this.creatTime = System.currentTimeMillis();
	}

	/**
	 * Keeps the supplied creatTime instead of the clock. accuracy stays -1, and locationMethod,
	 * imagePath and the address parts stay null.
	 */
	public ICTLocationInfo(double longitude, double latitude, String locDesc, long creatTime, String imageUrl){
		this.longitude = longitude;
		this.latitude = latitude;
		this.locDesc = locDesc;
		this.creatTime = creatTime;
		this.imageUrl = imageUrl;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getLocationMethod() {
		return locationMethod;
	}

	public void setLocationMethod(String locationMethod) {
		this.locationMethod = locationMethod;
	}

	public String getLocDesc() {
		return locDesc;
	}

	public void setLocDesc(String locDesc) {
		this.locDesc = locDesc;
	}

	public String getLocCountry() {
		return locCountry;
	}

	public void setLocCountry(String locCountry) {
		this.locCountry = locCountry;
	}

	public String getLocProvince() {
		return locProvince;
	}

	public void setLocProvince(String locProvince) {
		this.locProvince = locProvince;
	}

	public String getLocCity() {
		return locCity;
	}

	public void setLocCity(String locCity) {
		this.locCity = locCity;
	}

	public String getLocDistrict() {
		return locDistrict;
	}

	public void setLocDistrict(String locDistrict) {
		this.locDistrict = locDistrict;
	}

	public String getLocRoad() {
		return locRoad;
	}

	public void setLocRoad(String locRoad) {
		this.locRoad = locRoad;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Two overloads: this one stores a given millisecond value, while the no-argument one below
	 * stamps the current time.
	 */
	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}

	public long getCreatTime() {
		return creatTime;
	}

	public void setCreatTime() {
		this.creatTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		double lon = this.getLongitude();
		double lat = this.getLatitude();
		float ac = this.getAccuracy();
		long ctime = this.getCreatTime();
		// Each null text field becomes the literal word "null" so the report keeps its layout.
		String locm = this.getLocationMethod() == null ? "null" : this
				.getLocationMethod();
		String loc = this.getLocDesc() == null ? "null" : this.getLocDesc();
		String locc = this.getLocCountry() == null ? "null" : this
				.getLocCountry();
		String locp = this.getLocProvince() == null ? "null" : this
				.getLocProvince();
		String locci = this.getLocCity() == null ? "null" : this.getLocCity();
		String locd = this.getLocDistrict() == null ? "null" : this
				.getLocDistrict();
		String locr = this.getLocRoad() == null ? "null" : this.getLocRoad();

		StringBuffer sb = new StringBuffer();
		// super.toString() is Object's form, the class name plus "@" and a hex hash code, which
		// tells instances apart in logs.
		sb.append("定位成功：" + super.toString() + "\n");
		sb.append("经度：" + lon + "，纬度：" + lat + "\n");
		// An accuracy of 25.0 prints as "25.0米"; a value of -1.0 means none was given.
		sb.append("定位精度：" + ac + "米\n");
		sb.append("定位方式：" + locm + "\n");
		sb.append("位置：" + loc + "\n");
		sb.append("国家：" + locc + "\n");
		sb.append("省份：" + locp + "\n");
		sb.append("城市：" + locci + "\n");
		sb.append("区县：" + locd + "\n");
		sb.append("街道：" + locr + "\n");
		// The time is printed as the raw millisecond count, without date formatting.
		sb.append("创建时间：" + ctime);

		return sb.toString();
	}

	/**
	 * locDesc is passed as both the third and the last argument. Accuracy, locationMethod, the
	 * address parts and imagePath are not carried over.
	 */
	public ChatLocationInfo toChatLocationInfo() {
		return new ChatLocationInfo(longitude, latitude, locDesc, creatTime,
				imageUrl, locDesc);
	}
}
