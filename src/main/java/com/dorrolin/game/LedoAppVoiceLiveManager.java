/*
 * Holds a fixed app ID string plus an info map and an activity reference, both initially null; all
 * five lifecycle methods have empty bodies.
 */
package com.dorrolin.game;

import android.app.Activity;

import java.util.HashMap;

public class LedoAppVoiceLiveManager {
	public static final String VoiceLive_APP_ID = "120036";
	static HashMap<String, String> m_info = null;
	static Activity m_activity = null;
	
	public static void	InitLiveSDK(){
	}
	
	public static void loginLiveSdk(String name){
	}
	
	public static void minimizeLiveSdk(){
	}
	
	public static void maximizeLiveSdk(){
	}
	
	public static void logoutLiveSdk(){
	}
}
