/*
 * EditText that, when the Back key is pressed, hands focus back to the GameView set through
 * setIcefireGLSurfaceView. After the default key handling it reports every key-down as consumed.
 */
package com.dorrolin.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class IcefireEditText extends EditText {
    // ===========================================================
    // Fields
    // ===========================================================

    private GameView mIcefireGLSurfaceView;

    // ===========================================================
    // Constructors
    // ===========================================================

    public IcefireEditText(final Context context) {
        super(context);
    }

    public IcefireEditText(final Context context, final AttributeSet attrs) {
       super(context, attrs);
    }

    public IcefireEditText(final Context context, final AttributeSet attrs,final int defStyle) {
       super(context, attrs, defStyle);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setIcefireGLSurfaceView(final GameView pIcefireGLSurfaceView) {
        // Must be set before Back is pressed, since onKeyDown calls requestFocus on this view
        // without a null check.
        this.mIcefireGLSurfaceView = pIcefireGLSurfaceView;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
        // The default handling runs first so normal editing keys still work, but true is returned
        // whatever it decides, so no key-down reaches the parent.
        super.onKeyDown(pKeyCode, pKeyEvent);
        if(pKeyCode == KeyEvent.KEYCODE_BACK) {
            this.mIcefireGLSurfaceView.requestFocus();
        }
        return true;
    }
}
