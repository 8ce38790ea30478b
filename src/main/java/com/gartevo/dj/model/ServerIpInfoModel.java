/*
 * Holds two strings, ip and wsdlip, set through the constructor or the setters; the IP and WSDLIP
 * constants hold the matching key names.
 */
package com.gartevo.dj.model;

public class ServerIpInfoModel{
	public static final String IP = "ip";
	public static final String WSDLIP = "wsdlip";
	private String ip;
	private String wsdlip;
	
	public ServerIpInfoModel() {
	}

	public ServerIpInfoModel(String ip, String wsdlip) {
		this.ip = ip;
		this.wsdlip = wsdlip;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getWsdlip() {
		return wsdlip;
	}

	public void setWsdlip(String wsdlip) {
		this.wsdlip = wsdlip;
	}
}
