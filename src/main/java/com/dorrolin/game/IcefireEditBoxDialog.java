/*
 * Full-screen, translucent text-entry dialog with a title and one EditText, configured from
 * integer codes for input mode, input flag and return key plus a maximum length. onCreate builds
 * the layout, turns the codes into Android input types and IME options, and opens the soft
 * keyboard 200 ms later. Either an editor action or a touch on the dialog hides the keyboard.
 * After 500 ms the dialog is dismissed and the text is passed to
 * IcefireHelper.setEditTextDialogResult.
 */
package com.dorrolin.game;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

@SuppressLint("InlinedApi")
public class IcefireEditBoxDialog extends Dialog 
{
    // ===========================================================
    // Constants
    // ===========================================================

    // Input modes
    private final int kEditBoxInputModeAny   					 = 0;
    /**
     * Together with the code 0 above, these are the values matched against the constructor's input
     * mode in onCreate. The flag and return-key groups below also start again at 0.
     */
    private final int kEditBoxInputModeEmailAddr                 = 1;
    private final int kEditBoxInputModeNumeric                   = 2;
    private final int kEditBoxInputModePhoneNumber               = 3;
    private final int kEditBoxInputModeUrl                       = 4;
    private final int kEditBoxInputModeDecimal                   = 5;
    private final int kEditBoxInputModeSingleLine                = 6;

    // Input flags
    private final int kEditBoxInputFlagPassword                  = 0;
    private final int kEditBoxInputFlagSensitive                 = 1;
    private final int kEditBoxInputFlagInitialCapsWord           = 2;
    private final int kEditBoxInputFlagInitialCapsSentence       = 3;
    private final int kEditBoxInputFlagInitialCapsAllCharacters  = 4;

    // Return key types
    private final int kKeyboardReturnTypeDefault                 = 0;
    private final int kKeyboardReturnTypeDone                    = 1;
    private final int kKeyboardReturnTypeSend                    = 2;
    private final int kKeyboardReturnTypeSearch                  = 3;
    private final int kKeyboardReturnTypeGo                      = 4;
    // ===========================================================
    // Fields
    // ===========================================================

    private final String mTitle;
    private final String mMessage;
    private final int mInputMode;
    private final int mInputFlag;
    private final int mReturnType;
    private final int mMaxLength;
    private TextView mTextViewTitle; 
    private EditText mInputEditText;

    private int mInputModeContraints;
    private int mInputFlagConstraints;
    private boolean mIsMultiline;

    // ===========================================================
    // Constructors
    // ===========================================================

    public IcefireEditBoxDialog(final Context pContext, final String pTitle, final String pMessage, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
        // The translucent, full-screen, title-less theme lets the game stay visible behind the
        // dimmed window background set in onCreate.
        super(pContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
        this.mTitle = pTitle;
        this.mMessage = pMessage;
        this.mInputMode = pInputMode;
        this.mInputFlag = pInputFlag;
        this.mReturnType = pReturnType;
        this.mMaxLength = pMaxLength;
    }

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0x80000000));        
        final LinearLayout layout = new LinearLayout(this.getContext());
        
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.mTextViewTitle  = new TextView(this.getContext());
        final LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins of 10 dp are converted to pixels for the current screen: at density 2.0 this is
        // 20 px on each side.
        textviewParams.leftMargin = textviewParams.rightMargin = this.convertDipsToPixels(10);
        this.mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        layout.addView(this.mTextViewTitle, textviewParams);

        mInputEditText = new EditText(this.getContext());
        final LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        editTextParams.leftMargin = editTextParams.rightMargin = this.convertDipsToPixels(10);
        layout.addView(mInputEditText, editTextParams);

        this.setContentView(layout, layoutParams);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        this.mTextViewTitle.setText(this.mTitle);
        
        this.mInputEditText.setText(this.mMessage);
        
        int oldImeOptions = this.mInputEditText.getImeOptions();
        // IME_FLAG_NO_FULLSCREEN stops the keyboard from switching to its full-screen extract
        // editor, for example in landscape, so the dialog stays visible.
        this.mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | oldImeOptions);
        
		// Read again so that the return-key option below keeps the no-fullscreen flag just added.
		oldImeOptions = this.mInputEditText.getImeOptions();
		// An unknown mode code leaves the mode constraints at 0.
		switch (this.mInputMode) {
		case kEditBoxInputModeAny:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			break;
		case kEditBoxInputModeEmailAddr:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case kEditBoxInputModeNumeric:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case kEditBoxInputModePhoneNumber:
			mInputModeContraints = InputType.TYPE_CLASS_PHONE;
			break;
		case kEditBoxInputModeUrl:
			mInputModeContraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case kEditBoxInputModeDecimal:
			mInputModeContraints = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case kEditBoxInputModeSingleLine:
			mInputModeContraints = (EditorInfo.TYPE_CLASS_TEXT);
			break;
		default:
			break;
		}

		if (this.mIsMultiline) {
			mInputModeContraints |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		// mInputFlagConstraints is still 0 at this point, so only the mode applies. The combined
		// type is set again after the flag switch.
		mInputEditText.setInputType(mInputModeContraints | mInputFlagConstraints);

		// Example: mode 0 with flag 3 gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE |
		// TYPE_TEXT_FLAG_CAP_SENTENCES. An unknown flag code adds nothing.
		switch (this.mInputFlag) {
		case kEditBoxInputFlagPassword:
			mInputFlagConstraints = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
			break;
		case kEditBoxInputFlagSensitive:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case kEditBoxInputFlagInitialCapsWord:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case kEditBoxInputFlagInitialCapsSentence:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case kEditBoxInputFlagInitialCapsAllCharacters:
			mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		default:
			break;
		}
		mInputEditText.setInputType(mInputFlagConstraints | mInputModeContraints);

		// An unknown return-type code gets IME_ACTION_NONE, the same as the default code.
		switch (this.mReturnType) {
		case kKeyboardReturnTypeDefault:
			mInputEditText.setImeOptions(EditorInfo.IME_ACTION_NONE | oldImeOptions);
			break;
		case kKeyboardReturnTypeDone:
			mInputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | oldImeOptions);
			break;
		case kKeyboardReturnTypeSend:
			mInputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND | oldImeOptions);
			break;
		case kKeyboardReturnTypeSearch:
			mInputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | oldImeOptions);
			break;
		case kKeyboardReturnTypeGo:
			mInputEditText.setImeOptions(EditorInfo.IME_ACTION_GO | oldImeOptions);
			break;
		default:
			mInputEditText.setImeOptions(EditorInfo.IME_ACTION_NONE | oldImeOptions);
			break;
		}

        // A length of 0 or less installs no filter, so the text is unlimited.
        if(mMaxLength > 0)
            mInputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength)});

        final Handler  handler = new Handler();
        // Deferred by 200 ms so that focus, the cursor at the end of the preset text and the
        // keyboard request happen after onCreate has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    IcefireEditBoxDialog.this.mInputEditText.requestFocus();
                IcefireEditBoxDialog.this.mInputEditText.setSelection(IcefireEditBoxDialog.this.mInputEditText.length());
                IcefireEditBoxDialog.this.openKeyboard();
            }
        }, 200);

        mInputEditText.setOnEditorActionListener(new OnEditorActionListener() {
                @Override             
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Any real IME action ends input. A plain Enter key arrives as IME_NULL and
                    // counts only on ACTION_DOWN, so its key-up does not close the dialog a second
                    // time.
                    if ((actionId != EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) 
                    {
                        IcefireEditBoxDialog.this.closeKeyboard();
                        final Handler  handler = new Handler();
                        // Waits 500 ms after hiding the keyboard, then dismisses. The text is read
                        // and delivered after the dismiss.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                IcefireEditBoxDialog.this.dismiss();
                                IcefireHelper.setEditTextDialogResult(IcefireEditBoxDialog.this.mInputEditText.getText().toString());
                            }
                        }, 500);
                        // Returning true consumes the action so the EditText does not handle it
                        // further.
                        return true;
                    }
                    return false;                
                }
        });
    }

    // ===========================================================
    // Methods
    // ===========================================================   

    private int convertDipsToPixels(final float pDIPs) {
        // Multiplies by the display density and rounds to the nearest whole pixel.
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return Math.round(pDIPs * scale);
    }

    private void openKeyboard() {
        final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditText, 0);
    }
    
    /**
     * Besides hiding the soft keyboard from the edit box's window, it calls GameApp's
     * hidePhoneVirtualKeyBoard and records the hidden state with setKeyboardAlreadyHide.
     */
    private void closeKeyboard() 
    {
        final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.mInputEditText.getWindowToken(), 0);

        GameApp.getApp().hidePhoneVirtualKeyBoard();
        // 标记虚拟键盘被隐藏
        GameApp.getApp().setKeyboardAlreadyHide();
    }

    
    @Override
    public boolean onTouchEvent(final MotionEvent pMotionEvent) {
        switch (pMotionEvent.getAction()) {
            // Every ACTION_DOWN that reaches the dialog ends editing in the same way as an editor
            // action: the keyboard closes, and the dialog closes and delivers its text 500 ms
            // later.
            case MotionEvent.ACTION_DOWN:
                IcefireEditBoxDialog.this.closeKeyboard();
                final Handler  handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IcefireEditBoxDialog.this.dismiss();
                        IcefireHelper.setEditTextDialogResult(IcefireEditBoxDialog.this.mInputEditText.getText().toString());
                    }
                }, 500);
        }
        return IcefireEditBoxDialog.this.mIsMultiline;
    }
}
