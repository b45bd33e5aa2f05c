/*
 * Holds an init flag and static entry points for collecting exceptions, events and logs; every
 * method body is empty, so calls do nothing.
 */
package com.dorrolin.game;

public class LedoAppDataCollectManager {

	static boolean m_bInited = false;

	static void InitCollector(String theTimeZoneName) {
	}

	static void DestroyCollector() {
	}

	static void SendExceptionMessage(String theMessage) {
	}

	static void SendLuaExceptionMessage(String theMessage) {
	}

	static void RecordEvent(String evt, boolean bInfo) {
	}

	static void RecordNodeEvent(String nodeEvt) {
	}

	static void RecordCustomLog(String eventType, String customLog) {
	}
}
