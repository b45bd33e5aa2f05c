/*
 * Game application entry that starts the SDK only when a network connection exists and otherwise
 * shows an exit/retry dialog until one is found. It also shows the game's pause screen when the
 * app returns from the background, using a flag that onStop sets once the process is no longer in
 * the foreground.
 */
package com.dorrolin.game;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class IceFireApp extends GameApp
{
    private boolean isAppActived = true;
    
    DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
            // 释放SDK资源
            JniProxy.release();
            // 结束程序
            GameApp.getApp().finish();
            // finish alone only closes the activity; System.exit also ends the process after the
            // SDK has been released.
            System.exit(0);
        }
    };
    
    DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
            // 再次检查网络
            dialog.dismiss();
            // CheckAndShowNetworkDialog already initializes JniProxy when the network is back, so
            // only the rest of the launch follows here. Without a network, the same dialog is
            // shown again.
            if (CheckAndShowNetworkDialog())
                initializeApplication();
        }
    };
    
    /**
     * Checks the network and acts on the result: it initializes JniProxy with a DefaultPlatform
     * when online and shows the dialog when offline. Callers rely on both the side effect and the
     * boolean.
     */
    private boolean CheckAndShowNetworkDialog()
    {
        boolean result = GameApp.checkNetwork(this);
        
        // 有网络才进行初始化，否则弹框提示
        if(result)
        {
            JniProxy.initialize(this, new DefaultPlatform(this));
        }
        else
        {
            SystemUIUtil.showDialog("网络异常", "网络异常,请检查网络后重试", "退出", listenerYES, "重试", listenerNO, true);
        }
        return result;
    }
    
    @Override
    protected GameAppInitType initializeSDK()
    {
        // Without a network the launch goes on from the dialog's Retry, once one is found.
        // 实际初始化在检查网络的时候进行
        return CheckAndShowNetworkDialog() ? GameAppInitType.INIT_DIRECTLY : GameAppInitType.INIT_BY_SDK;
    }

    @Override
    protected void initializeGameForSDK()
    {
        
    }

    @Override
    protected Class<?> getUpdateResourceClass()
    {
        return R.class;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // 从后台切回时显示暂停界面
        if (!isAppActived)
        {
            // The flag is cleared only by onStop, so a plain pause and resume inside the
            // foreground shows no pause screen.
            JniProxy.showPauseScreen();
            isAppActived = true;
        }
    }
    
    /*在停止时，若程序已不在前台，则标记为处于后台*/
    @Override
    protected void onStop()
    {
        super.onStop();
        // When the stop leaves another of this app's screens in the foreground, the process still
        // counts as foreground and the flag stays set.
        if (!isAppOnFrontground())
        {
            isAppActived = false;
        }
    }
    
    /*判断当前应用进程是否处于前台*/
    public boolean isAppOnFrontground() {
        // Looks for a running process whose name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND. A null process list counts as not in the foreground.
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().
          getSystemService (Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return isAppRunning;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess
              .importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }    
}
