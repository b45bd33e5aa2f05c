/*
 * Listens for phone call state changes; the ringing case has no action, so every state goes
 * straight on to the default PhoneStateListener handling.
 */
package com.dorrolin.game;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IcefirePhoneStateListener extends PhoneStateListener {
    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onCallStateChanged(final int state, final String pIncomingNumber) {
       switch(state) {
          case TelephonyManager.CALL_STATE_RINGING:
       }
       super.onCallStateChanged(state, pIncomingNumber);
    }
}
