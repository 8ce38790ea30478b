package com.galrazo.library.utils;

import com.galrazo.library.LibApplication;

public class ICTURLUtils {

    /**
     * 判断url是否为有效url
     */
    public static boolean checkUrl(String url) {
        return (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("Http://") || url.startsWith("Https://")));
    }

    public static String GenerateLAppUrl(String url) {
        String result = "";
        if (url != null) {
            result = url.trim();
            if (!checkUrl(result)) {
                // Relative paths such as "img/a.png" are joined directly to
                // LibApplication.webServiceBaseUrl with no separator added, so the base must
                // supply any trailing slash.
                result = LibApplication.webServiceBaseUrl + result;
            }
        }
        return result;
    }

    /**
     * 将URL拼成需要的格式
     */
    public static String GenerateURL(String url, String defaultUrlHeader) {
        String result = "";
        if (url != null) {
            result = url.trim();
            if (!checkUrl(result)) {
                result = defaultUrlHeader + result;
            }
        }
        return result;
    }

}
