/*
 * Reads the device model, manufacturer, build ID and Android release from android.os.Build as
 * strings; the first three fall back to "unkonw" when the field is null.
 */
package com.gartevo.dj.utils;

import android.os.Build;

public class DeviceUtils
{
    public static String GetDeviceModel()
    {
        // 手机型号

        String devicemodel = "unkonw";

        Build pBuild = new Build();

        devicemodel = Build.MODEL;

        if (null == devicemodel)
        {
            devicemodel = "unkonw";
        }

        return devicemodel;
    }
    
    public static String GetDeviceManufacturer(){
        String devicemanufacture = "unkonw";
        Build pBuild = new Build();
        devicemanufacture = Build.MANUFACTURER;
        if (null == devicemanufacture)
        {
            devicemanufacture = "unkonw";
        }
    	return devicemanufacture;
    }
    
    public static String GetDeviceName(){

        String devicename = "unkonw";

        Build pBuild = new Build();

        // Build.ID is the build identifier, not a user-set device name.
        devicename = Build.ID;

        if (null == devicename)
        {
            devicename = "unkonw";
        }

        return devicename;   
    }
    
    public static String GetAndroidVersion(){
    	// Returned as read, with no fallback for null.
    	String version = Build.VERSION.RELEASE;
    	
    	return version;
    }
}
