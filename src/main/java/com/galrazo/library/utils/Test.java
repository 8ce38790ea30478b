/*
 * Command-line check of an upload endpoint. It reads a local image into bytes, Base64-encodes them
 * with Base64Utils, and embeds the string in a form body whose data field holds a JSON array. The
 * URL and the body go through the Uri helpers, are sent as a POST over URLConnection, and the
 * joined response lines are printed.
 */
package com.galrazo.library.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class Test {
    
	
    //测试主函数
    public static void main(String args[]) throws Exception {
        String httpUrl = "http://api.example/appframe/web/index.php?r=webService/main/api&method=user.add";

		// 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
		String imgFile = "D:/app_logo.png";

		byte[] data = null;

		InputStream fileIn;
		try {
			fileIn = new FileInputStream(imgFile);
			// The buffer is sized from available() and filled by one read call. If opening fails,
			// the error is printed and the program stops.
			data = new byte[fileIn.available()];
			fileIn.read(data);
			fileIn.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The Base64 text is also printed on its own below, before the request is sent.
		String imgStr = Base64Utils.encode(data);

        // The body follows key=value&key=value form; the jpegphoto field of the single JSON object
        // carries the encoded image.
        String httpArg = "admin=demo@10000&password=PASSWORD_PLACEHOLDER&data=[{\"mobile\":\"10000000000\",\"uid\":\"10001@10000\",\"jpegphoto\":\""+imgStr+"\"}]";
      	System.out.println(imgStr);
      // Both the URL and the body are passed through Uri before use, so the request carries the
      // encoded forms.
      httpUrl = Uri.encodeUri(httpUrl);
      httpArg = Uri.encodeParams(httpArg);

        // POST请求，参数格式:key1=value1&key2=value2
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL url = new URL(httpUrl);
            URLConnection connection = url.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 发送POST请求必须设置如下两行
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(connection.getOutputStream());
            // 发送请求参数
            out.print(httpArg);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String line;
            // Lines are joined without separators, so the response's line breaks are lost.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            System.out.println("发送 POST 请求出现异常！"+e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally{
            // Each stream is closed only if it was opened; a request that failed before opening
            // them leaves both null.
            try{
                if(out!=null){
                    out.close();
                }
                if(in!=null){
                    in.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }
         // Prints the collected response, which stays empty if the request threw.
         System.out.println(result+"\n");
      
    }

}
