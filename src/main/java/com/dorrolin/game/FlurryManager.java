/*
 * Records analytics events and error reports, mostly by forwarding them to
 * LedoAppDataCollectManager. init must run first: it stores the context in m_context, and every
 * LogEvent overload, LogEventOnce, LogEventOnceOnly and LogLuaError do nothing while m_context is
 * null. The LogEvent overloads and LogEventOnce also pass each key to flurryLogFile, which appends
 * every distinct key once per process to flurryEventFile.log under the assets output directory,
 * with timing columns kept in static fields. LogError and LogEventException build their reports
 * and route them through LogEvent, while getDeviceInfo stands apart and returns a small JSON
 * device description.
 */
package com.dorrolin.game;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorrolin.update.UpdateEngineActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import org.json.JSONObject;

public class FlurryManager {
    /**
     * Private and never reassigned in this class, so the file-log branches hinge on m_context
     * alone.
     */
    private static boolean FLURRY_ENABLE = true;
    public static Context m_context = null;
    public static void StartSession(Context context) {
    }

    public static void EndSession(Context context) {
    }

    public static void LogEvent(String key) {
        if(m_context!=null){
            // true is what every LogEvent overload passes here; LogEventOnce passes false instead.
            LedoAppDataCollectManager.RecordEvent(key, true);
        }
        // The collector call above sits outside the try, so an exception from it propagates to the
        // caller and the file log below is skipped.
        if (FLURRY_ENABLE && m_context!=null) {
            try {
                StartSession(GameApp.getApp());
                flurryLogFile(key);
                EndSession(GameApp.getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void LogEvent(String key,boolean time) {
        if(m_context!=null){
            LedoAppDataCollectManager.RecordEvent(key, true);
        }
        if (FLURRY_ENABLE && m_context!=null) {
            try {
                StartSession(GameApp.getApp());
                // Among the LogEvent overloads, this one alone also writes the key to logcat,
                // under the tag umevent.
                Log.i("umevent", key);
                flurryLogFile(key);
                EndSession(GameApp.getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void EndLogEvent(String key) {
    }

    public static void LogEvent(String key, Map<String, String> params) {
        if(m_context!=null){
            LedoAppDataCollectManager.RecordEvent(key, true);
        }
        if (FLURRY_ENABLE && m_context!=null) {
            try {
                StartSession(GameApp.getApp());
                flurryLogFile(key);
                EndSession(GameApp.getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void LogEvent(String key, Map<String, String> params,
                                Boolean time) {
        if(m_context!=null){
            LedoAppDataCollectManager.RecordEvent(key, true);
        }
        if (FLURRY_ENABLE && m_context!=null) {
            try {
                StartSession(GameApp.getApp());
                flurryLogFile(key);
                EndSession(GameApp.getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes false to RecordEvent and also records a node event named key + "_ONCE", so "LOGIN"
     * yields "LOGIN_ONCE"; the file log dedupes the key just as LogEvent does.
     */
    public static void LogEventOnce(String key) {
        if(m_context!=null){
            LedoAppDataCollectManager.RecordEvent(key, false);
            LedoAppDataCollectManager.RecordNodeEvent(key+"_ONCE");
        }
        if (FLURRY_ENABLE && m_context!=null) {
            try {
                StartSession(GameApp.getApp());
                flurryLogFile(key);
                EndSession(GameApp.getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records only the node event under the bare key, with no RecordEvent call and no file entry.
     */
    public static void LogEventOnceOnly(String key){
        if(m_context!=null){
            LedoAppDataCollectManager.RecordNodeEvent(key);
        }
    }

    public static void FlurryError(String errorid, String msg, Throwable ex) {
    }

    /**
     * Error texts LogError has already sent, with their first 11 characters cut off; a Vector, so
     * each single add or contains call is synchronized.
     */
    static Vector<String> vRepeat = new Vector<String>();

    public static void LogLuaError(String str_lua_error){
        if(m_context!=null){
            LedoAppDataCollectManager.SendLuaExceptionMessage(str_lua_error);
        }
    }

    /**
     * Both strings must be non-empty, and errorText at least as long as "[LUA ERROR]" (11 chars), or
     * substring throws. The prefix is cut by length only and never checked.
     */
    public static void LogError(String eventKey, String errorText, boolean notRepeatSameError) {
        if (eventKey.isEmpty() || errorText.isEmpty()) {
            return;
        }

        String prestr = "[LUA ERROR]";
        // The prefix is removed by length only: "[LUA ERROR] a.lua:3: boom" is stored as "
        // a.lua:3: boom".
        String substr = errorText.substring(prestr.length());
        // With notRepeatSameError false the error is always sent, yet its text is still stored, so
        // a later call with true for the same text is suppressed.
        if (!notRepeatSameError || !vRepeat.contains(substr)) {
            vRepeat.add(substr);
            Map<String, String> luaerror = new HashMap<String, String>();
            luaerror.put("[LUA_ERROR]", errorText);
            LogEvent(eventKey, luaerror);
            // The full text, prefix included, goes out through LogLuaError, which also drops it
            // while m_context is null.
            LogLuaError(errorText);
        }
    }

    /**
     * Reports only the top stack frame. An empty stack trace or a null e throws inside the try and
     * is only printed, so nothing is logged in those cases.
     */
    public static void LogEventException(String description , Throwable e)
    {
        if (FLURRY_ENABLE) {
            try {
                StackTraceElement se = e.getStackTrace()[0];
                String file = se.getFileName();
                int line = se.getLineNumber();
                String method = se.getMethodName();
                String classname = se.getClassName();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("description", description);
                map.put("file", file);
                map.put("line", String.valueOf(line));
                map.put("classname", classname);
                map.put("method", method);
                Log.i("LogEventException", "description= " + description);
                Log.i("LogEventException", "file= " + file);
                Log.i("LogEventException", "line= " + String.valueOf(line));
                Log.i("LogEventException", "classname= " + classname);
                Log.i("LogEventException", "method= " + method);
                // Sent through LogEvent, so it is dropped while m_context is null, although only
                // FLURRY_ENABLE gates this method itself.
                LogEvent("JAVA_EXCEPTION", map);
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        }
    }

    public static void OnPause(Context mcontext) {

    }

    public static void OnResume(Context mcontext) {

    }

    /**
     * Must come before any logging: until m_context is set, events are dropped, and the collector
     * is initialised here with an empty string.
     */
    public static void init(Context mcontext) {
        m_context = mcontext;
        LedoAppDataCollectManager.InitCollector("");
    }

    public static void onKillProcess(Context context) {

    }

    public static void onDestory(){
        LedoAppDataCollectManager.DestroyCollector();
    }

    public static void checkFirstInstall() {

    }

    private static HashSet<String> flurryLogedEvent = new HashSet<String>();

    /**
     * Deletes any earlier log file; flurryLogFile calls it only before the first key is added, so
     * the file holds only this process's keys.
     */
    private static void openLogedFile() {
        String path = UpdateEngineActivity.getAssetsOutDir() + "/flurryEventFile.log";
        File logedFile = new File(path);
        Scanner scan = null;
        try {
            if (logedFile.exists()) {
                logedFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scan != null) {
                scan.close();
            }
        }
    }

    /**
     * Opens the file in append mode and creates the directory first. Write errors are swallowed,
     * and the key was already added to the set, so a failed write still counts that key as logged.
     */
    private static void writeFlurryEventFile(String logLine) {
        String path = UpdateEngineActivity.getAssetsOutDir() + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File logFile = new File(path + "flurryEventFile.log");
        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            fw = new FileWriter(logFile, true);
            bw = new BufferedWriter(fw);
            bw.write(logLine);
            bw.newLine();
            bw.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (fw != null)
                    fw.close();
                if (bw != null)
                    bw.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Timing state for the log columns, in milliseconds: the time of the first logged key, the
     * time of the latest call, and the span between them.
     */
    private static long s_firstWriteTime = 0L;
    private static long s_lastWriteTime = 0L;
    private static long s_totalTime = 0L;

    /**
     * Returns true only when the key is new and was handed to the writer. Trace: key "A" first at
     * time T writes 0\t0\tA; "B" at T+1500 writes 1500\t1500\tB; "A" again at T+2000 writes
     * nothing and returns false, yet the timers still advance, so a new key at T+2600 writes
     * 600\t2600.
     */
    private static boolean flurryLogFile(String eventKey) {
        if (eventKey == null || eventKey.equals(""))
            return false;

        long eslaped = 0;

        // An empty set means no key has been logged yet in this process, which triggers the file
        // reset and starts the clock.
        if (flurryLogedEvent.size() == 0) {
            openLogedFile();
            s_firstWriteTime = System.currentTimeMillis();
            s_lastWriteTime = s_firstWriteTime;
            s_totalTime = 0;
            eslaped = 0;
        } else {
            long now = System.currentTimeMillis();
            eslaped = now - s_lastWriteTime;
            s_totalTime = now - s_firstWriteTime;
            s_lastWriteTime = now;
        }
        // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale.
        String localstr = String.format(Locale.ENGLISH, "%d\t%d\t%s", eslaped, s_totalTime, eventKey);
        if (!flurryLogedEvent.contains(eventKey)) {
            flurryLogedEvent.add(eventKey);
            writeFlurryEventFile(localstr);
            return true;
        }

        return false;
    }
    
    /**
     * Returns JSON holding mac and device_id, or null on any exception, such as a
     * SecurityException when the phone-state permission is missing or a null returned by
     * getSystemService.
     */
    public static String getDeviceInfo(Context context) {  
        try{  
            JSONObject json = new JSONObject();  
            TelephonyManager tm = (TelephonyManager) context  
                    .getSystemService(Context.TELEPHONY_SERVICE);  
            String device_id = tm.getDeviceId();  
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
              
            String mac = wifi.getConnectionInfo().getMacAddress();  
             
            // org.json's put removes the key when the value is null, so a null MAC leaves no mac
            // field in the output.
            json.put("mac", mac);  
              
            // device_id falls back to the MAC, and then to Settings.Secure.ANDROID_ID, each only
            // when the previous value is null or empty.
            if( TextUtils.isEmpty(device_id) ){  
                device_id = mac;  
            }  
              
            if( TextUtils.isEmpty(device_id) ){  
                device_id = Settings.Secure.getString(context.getContentResolver(),  
                        Settings.Secure.ANDROID_ID);  
            }  
              
            json.put("device_id", device_id);  
              
            return json.toString();  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
          
        return null;  
    }  


}
