/*
 * Account actions from the framework are forwarded to a login SDK reached through
 * PluginAgent.wgsdk, and game-progress reports are turned into SDK role events and Adjust
 * analytics events. login and logout call the SDK; getUserName returns the stored name only while
 * _isLogin is set, and submitExtendDataToSDK uses that name to decide whether role events go to
 * the SDK. Most other account and platform entry points are empty, and isSupportFunction reports
 * only login as supported. Missing report fields are filled with defaults before any event is
 * built, and the channel name from the constructor tags the debug logs.
 */
package sdkplugin.framework.protocol;

import android.util.Log;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LevelUpEvent;
import com.obmevio.android.event.SetRoleEvent;

import java.util.HashMap;

import fendebex.framework.enumtype.UserFunctionType;
import fendebex.framework.protocol.FendeBexUser;

//////////////////////////////////////////////////////////////////////////////
// 登陆插件
//////////////////////////////////////////////////////////////////////////////
public final class PluginUser extends FendeBexUser 
{
    public PluginUser()
    {
        
        // The user ID and name start as a fixed string; getUserName still returns "" until
        // _isLogin is true, so this name is not seen before login.
        _strCurUserID = "wegames用户";
        _strCurUserName = "wegames用户";
        _channelName = "obmevio";
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 取插件版本
    @Override
    public String getPluginVersion()
    {
        
        return "2.2";
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 释放资源
    @Override
    public void releaseData()
    {
        
        // Only the base class cleanup runs; the SDK object lives on PluginAgent and is not touched
        // here.
        super.releaseData();
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 调登陆接口
    @Override
    public void login(final HashMap<String, String> info)
    {
        
        //此处调用SDK接口，进行登陆
    	PluginAgent.wgsdk.login("landback", 9001);
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 调注销接口
    @Override
    public void logout(final HashMap<String, String> info)
    {
        
        // Logs out of the SDK first, then SetLoginState(false) marks this plugin logged out; info
        // is ignored.
        PluginAgent.wgsdk.logout();
        SetLoginState(false);
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 调切换账号接口
    @Override
    public void switchAccount(final HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 调暂停接口
    @Override
    public void showPauseScreen(final HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 调显示退出游戏窗口接口
    @Override
    public void showExitScreen(final HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // BackPress事件通知显示退出游戏窗口接口
    @Override
    public boolean showExitScreenAfterOnKeyDownBackPressEvent(KeyEvent event, final HashMap<String, String> info)
    {
        
        // Returns false and shows nothing on back-press; both event and info are ignored.
        return false;
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 取用户名接口
    @Override
    public String getUserName()
    {
        
        // While logged out this returns "", and submitExtendDataToSDK compares the result with
        // "Guest", so a logged-out state counts as non-guest and still sends SDK role events.
        return _isLogin ? _strCurUserName : "";
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 提交游戏状态接口
    @Override
    public void submitExtendDataToSDK(HashMap<String, String> info)
    {
        
        if (_isDebugMode)
        {
            
            Log.d(_channelName, "submitExtendDataToSDK");
            
        }
        
        // A null info skips everything below, so neither SDK nor Adjust events are sent.
        if (null != info)
        {
            
            String str_gameFlowType = info.get("gameFlowType");            //游戏状态
            String str_roleID = info.get("roleID");                        //游戏角色ID
            String str_roleName = info.get("roleName");                    //游戏角色名称
            String str_roleLevel = info.get("roleLevel");                //游戏角色等级
            String str_zoneID = info.get("zoneID");                        //游戏服务器ID
            String str_zoneName = info.get("zoneName");                    //游戏服务器名称
            String str_roleCreateTime = info.get("roleCreateTime");        //游戏角色创建时间
            
            // Logging happens before the defaults are applied, so the logs show the raw values,
            // with missing keys shown as null.
            if (_isDebugMode)
            {
                
                if (null == str_gameFlowType)
                {
                    
                    Log.d(_channelName, "gameFlowType: null");
                    
                }
                else
                {
                    
                    Log.d(_channelName, "gameFlowType: " + str_gameFlowType);
                    
                }
                
                if (null == str_roleID)
                {
                    
                    Log.d(_channelName, "roleID: null");
                    
                }
                else
                {
                    
                    Log.d(_channelName, "roleID: " + str_roleID);
                    
                }
                
                if (null == str_roleName)
                {
                    
                    Log.d(_channelName, "roleName: null");
                    
                }
                else
                {
                    
                    Log.d(_channelName, "roleName: " + str_roleName);
                    
                }
                
                if (null == str_roleLevel)
                {
                    
                    Log.d(_channelName, "roleLevel: null");
                    
                }
                else
                {
                    
                    Log.d(_channelName, "roleLevel: " + str_roleLevel);
                    
                }
                
                if (null == str_zoneID)
                {
                    
                    Log.d(_channelName, "zoneID: null");
                    
                }
                else
                {
                    
                    Log.d(_channelName, "zoneID: " + str_zoneID);
                    
                }
                
                if (null == str_zoneName)
                {
                    
                    Log.d(_channelName, "zoneName: null");
                    
                }
                else
                {
                    
                    Log.d(_channelName, "zoneName: " + str_zoneName);
                    
                }
                
                if (null == str_roleCreateTime)
                {
                    
                    Log.d(_channelName, "roleCreateTime: null");
                    
                }
                else
                {
                    
                    Log.d(_channelName, "roleCreateTime: " + str_roleCreateTime);
                    
                }
                
            }
            
            //此处按渠道要求，调用SDK提交游戏状态接口
            //CP提交游戏状态集合
            if ((null == str_gameFlowType) || (str_gameFlowType.equals("")))
            {
                
                // An empty or missing flow type is treated as a login report, which sends a
                // SetRoleEvent below.
                str_gameFlowType = "loginGame";                                //CP没有传游戏状态，默认为用户登陆状态
                
            }
            
            // roleID, roleName, roleLevel and zoneID get defaults only when null; an empty string
            // is kept as is, unlike gameFlowType and roleCreateTime, where "" is replaced too.
            if (null == str_roleID)
            {
                
                str_roleID = "0";                                                //CP没有传游戏角色ID，默认为0
                
            }
            
            if (null == str_roleName)
            {
                
                str_roleName = "";                                                //CP没有传游戏角色名称，默认为空
                
            }
            
            if (null == str_roleLevel)
            {
                
                // This default matters below: a report with no roleLevel matches the level-1
                // milestone and sends that Adjust event.
                str_roleLevel = "1";                                            //CP没有传游戏角色等级，默认为1
                
            }
            
            if (null == str_zoneID)
            {
                
                str_zoneID = "0";                                                //CP没有传游戏服务器ID，默认为0
                
            }
            
            long l_roleCreateTime;
            
            if ((null == str_roleCreateTime) || (str_roleCreateTime.equals("")))
            {
                
                l_roleCreateTime = 0;                                            //CP没有传游戏角色创建时间，默认为0
                
            }
            else
            {
                
                l_roleCreateTime = Long.valueOf(str_roleCreateTime);
                
            }

			// adjust implementation
			String loginType = getUserName();
			
			// The flow type is matched exactly and case-sensitively against three values; any
			// other value sends no SDK event but still reaches the level milestone checks below.
			if (str_gameFlowType.equals("createRole")) {
				
				// Only createRole sends an Adjust event here, and it does so before the guest
				// check, so guest players are counted too.
				AdjustEvent event = new AdjustEvent("3vz7m7");
				Adjust.trackEvent(event);
				// SDK role events are skipped when the current user name is exactly "Guest"; each
				// event carries PluginAgent.uid with the zone, role name and role ID, and the
				// response callback is empty, so errors are not acted on.
				if (!loginType.equals("Guest"))
					PluginAgent.wgsdk.logEvent(new SetRoleEvent(str_zoneID, str_roleName,
						PluginAgent.uid, str_roleID), new EventCallback() {
					@Override
					public void onEventResponse(EventError error) {
						
					}
				});
				
			} else if (str_gameFlowType.equals("loginGame")) {
				
			// A login report sends the same SetRoleEvent as createRole, but without the Adjust
			// event.
			if (!loginType.equals("Guest"))
				PluginAgent.wgsdk.logEvent(new SetRoleEvent(str_zoneID, str_roleName,
					PluginAgent.uid, str_roleID), new EventCallback() {
				@Override
				public void onEventResponse(EventError error) {
					
				}
			});
				
			} else if (str_gameFlowType.equals("upgradeLevel")) {
				
			// A level-up event carries the zone, level and role ID, but neither the role name nor
			// the uid.
			if (!loginType.equals("Guest"))
				PluginAgent.wgsdk.logEvent(new LevelUpEvent(str_zoneID, str_roleLevel, str_roleID), new EventCallback() {
				@Override
				public void onEventResponse(EventError error) {
					
				}
			});
			}

			// Milestones compare the level as text and run for every flow type: a loginGame report
			// with roleLevel "5" sends the level-5 Adjust event on every login, while "05" or "5 "
			// match no milestone.
			if(str_roleLevel.equals("1")){
				AdjustEvent event = new AdjustEvent("8f4rth");
				Adjust.trackEvent(event);
			}
			if(str_roleLevel.equals("5")){
				AdjustEvent event = new AdjustEvent("rsf4ab");
				Adjust.trackEvent(event);
			}
			if(str_roleLevel.equals("15")){
				AdjustEvent event = new AdjustEvent("f2e2w0");
				Adjust.trackEvent(event);
			}

            
        }
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 打开Sdk浮点窗口接口
    @Override
    public void openSDKFloatWnd(HashMap<String, String> info)
    {
        
        // Only the flag is set; no SDK window is opened, and a repeat call leaves the flag true.
        if (!_isOpenedFloatWnd)
        {
            
            _isOpenedFloatWnd = true;
            
        }
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 进入渠道个人中心接口
    @Override
    public void enterPlatformCenter(HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 进入渠道论坛接口
    @Override
    public void enterPlatformForum(HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 进入渠道反馈接口
    @Override
    public void enterPlatformFeedback(HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 进入渠道客服接口
    @Override
    public void enterService(HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 防沉迷查询接口
    @Override
    public void doAntiAddictionQuery(HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 实名注册接口
    @Override
    public void doRealNameRegister(HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // 游客注册接口
    @Override
    public void doGuestRegister(HashMap<String, String> info)
    {
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // SDK功能开关接口
    @Override
    public boolean isSupportFunction(UserFunctionType type)
    {
        
        // Every type defaults to unsupported, so isSupportFunction(kUserFuncTypeLogIn) gives true
        // and any other type gives false.
        boolean bSupport = false;
        
        //根据需求开发对应SDK功能接口
        switch (type)
        {
                
            case kUserFuncTypeLogIn:
                bSupport = true;
                break;
                
            default:
                break;
                
        }
        
        return bSupport;
        
    }
				
}
