package com.huawei.halo.GameController;

import android.app.Activity;

/**
 * Stand-in for Huawei's HALO gamepad helper, a device library that can't be had here. This host
 * has no such gamepad, so there is nothing to attach; gamepad keys and axes still reach the game
 * through the activity's key and generic motion events.
 */
public class ControllerHelper {
	public static void init_controller(Activity activity) {
	}
}
