/*
 * Decides whether a newer APK exists. It compares the installed package's versionCode with a
 * version read from a JSON file on the update server. hasNewVersion reads the local code first,
 * then makes the blocking HTTP fetch, then compares the static fields those two steps fill. The
 * static state also configures AppUpdateService: a successful fetch sets m_APKURL to the
 * server-supplied download address, and m_DownloadDir names the folder the service saves into.
 */
package com.dorrolin.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorrolin.game.FlurryManager;
import com.dorrolin.game.GameApp;
import com.dorrolin.game.JniProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateManager {
    private static int m_LocalVersion = 0;
    private static int m_ServerVersion = 0;
    public static String UPDATE_URL = "http://update.example/client/android/apps/";
    public static String m_APKURL = "http://update.example/client/android/apps/game.apk";
    public static String VER_NAME="/ver.json";
    public static String m_DownloadDir = "gameapk";
    
    
    private static boolean getServerVersion() {   
    	
    	// Resource values overwrite the field initializers on each call. m_APKURL becomes the
    	// configured base URL plus the APK name, and the server JSON replaces it only when it
    	// supplies apkurl.
    	UPDATE_URL=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("update_url", "string"));
    	VER_NAME=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("verfile_name", "string"));
    	m_APKURL=UPDATE_URL+GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("apkName", "string"));
    	URL url;
        HttpURLConnection urlConn = null;
        try { 
        	String platform=JniProxy.getPlatformID();
        	String update_need_select=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("update_need_select", "string"));
        	String update_level="";
        	String channelIDSin=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("channel_id_tiger", "string"));
        	String channelIDEnd=GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("channel_id", "string"));
        	String channelID="";
        	// The tiger channel part is optional and is appended after an underscore. For example,
        	// channel_id "100" with channel_id_tiger "7" gives "100_7", and an empty tiger id
        	// leaves just "100".
        	if(!channelIDSin.equals("")){
        		channelIDSin="_"+channelIDSin;
        	}
        	if(update_need_select.equals("1")){
        		update_level="b";
        	}else{
        		update_level="b";
        	}
        	channelID=channelIDEnd+channelIDSin;
        	// With platform "3" this yields plat_3_b_cid_100_7.json, which is requested from
        	// UPDATE_URL.
        	String jsonname= "plat_"+platform+"_"+update_level+"_cid_"+channelID+".json";
        	Log.d("UPDATE_JSON", jsonname);
        	url = new URL(UPDATE_URL+jsonname); 		
        	urlConn = (HttpURLConnection) url.openConnection();  
            //设置应接收连接的超时时间（以毫秒为单位）  
            urlConn.setConnectTimeout(10 * 1000);  
            //设置读取远程返回的数据是的超时时间（以毫秒为单位）  
            urlConn.setReadTimeout(20 * 1000);

        	// A 4xx or 5xx status becomes an exception, so the generic catch returns false instead
        	// of parsing an error body.
        	if (urlConn.getResponseCode()/100 == 4 || urlConn.getResponseCode()/100 == 5) {
	            throw new Exception("fail!");
	        }
        	InputStream is =urlConn.getInputStream();
        	// The body is decoded as GBK and built up one char at a time until the stream ends.
        	InputStreamReader isr = new InputStreamReader(is,"gbk");
        	int data=isr.read();
        	String str="";
        	while (data != -1){
        		str+=((char) data)+"";
        		 data = isr.read();
        	}
        	JSONArray jArray = new JSONArray(str);
        	// Only the first array element is used. An empty array skips this block, so the method
        	// returns true with m_ServerVersion unchanged.
        	if(jArray.length()>0){
            	JSONObject versionInfo=jArray.getJSONObject(0);
            	try{
            		m_ServerVersion=Integer.parseInt(versionInfo.getString("verCode"));
                	m_APKURL=versionInfo.getString("apkurl");
            	}catch(Exception e){
            		e.printStackTrace();
            		m_ServerVersion = -1;
            		m_APKURL = UPDATE_URL+GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("apkName", "string"));
            		return false;
            	}
        	}
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally{
            if(urlConn != null) urlConn.disconnect(); 
        }
        
        FlurryManager.LogEvent("EVENT_APPUPDATEMANAAGER_GETSERVERVERSION_RETURNTRUE");
        return true;
    }
    
   
    /**
     * Unlike getLocalVersion, this returns the code directly and resets it to 0 when the package
     * lookup throws.
     */
    public static int LocalVersion(Context ctx){
    	try {
    		m_LocalVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
    	}catch (Exception e) {
    		m_LocalVersion = 0;
    		e.printStackTrace();
    	}
    	return m_LocalVersion;
    }
    
    /**
     * Returns true even when the lookup throws; in that case m_LocalVersion keeps its previous
     * value.
     */
    public static boolean getLocalVersion(Context ctx) {
        
        try {
            m_LocalVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }        
        
        FlurryManager.LogEvent("EVENT_APPUPDATEMANAGER_GETLOCALVERSION_SUCCESS");
        return true;
    }
    
    public static boolean hasNewVersion(Context ctx) {
        // Short-circuit order matters: the server fetch runs only after the local code is read. A
        // failed fetch returns false before the comparison, so the comparison never reads a server
        // value left over from a failed fetch.
        if(getLocalVersion(ctx) && getServerVersion() && m_ServerVersion > m_LocalVersion) {
            return true;
        }
        return false;
    }
}
