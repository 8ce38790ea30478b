/*
 * Holds one app release: its version number, download URL, description and enforced version, plus
 * optional size and version text. The two constructors differ only in whether versionInfo and
 * apkSize are filled, and every field has a getter and setter that copy values unchecked.
 */
package com.galrazo.library.model;

public class AppVersion {
	private int version;
	private String apkUrl;
	private String description;
	private int enforcedVersion;
	private int apkSize;
	private String versionInfo;

	/**
	 * Leaves versionInfo null and apkSize 0, so readers of those two values must handle the
	 * defaults.
	 */
	public AppVersion(int version, String apkUrl, String description,
			int enforcedVersion) {
		super();
		this.version = version;
		this.apkUrl = apkUrl;
		this.description = description;
		this.enforcedVersion = enforcedVersion;
	}

	public AppVersion(int version, String apkUrl, String description,
			int enforcedVersion, String versionInfo, int apkSize) {
		super();
		this.version = version;
		this.apkUrl = apkUrl;
		this.description = description;
		this.enforcedVersion = enforcedVersion;
		this.versionInfo = versionInfo;
		this.apkSize = apkSize;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getEnforcedVersion() {
		return enforcedVersion;
	}

	public void setEnforcedVersion(int enforcedVersion) {
		this.enforcedVersion = enforcedVersion;
	}

	public int getApkSize() {
		return apkSize;
	}

	public void setApkSize(int apkSize) {
		this.apkSize = apkSize;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

}
