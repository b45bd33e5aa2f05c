/*
 * A confirm dialog with an optional title, a message and one or two buttons, built from the
 * ledo_dialog layout. Callers set text, listeners and single mode before the first show(), because
 * onCreate copies the stored values into the views only then, through initView, initData and
 * initEvent. Touches outside the dialog do not close it, and the buttons never dismiss it
 * themselves.
 */
package com.dorrolin.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LedoDialog extends Dialog {
	public LedoDialog(Context context) {
		super(context, R.style.LedoDialog);
	}

	private String titleStr;
	private String messageStr;
	private String yesStr, noStr;
	private DialogInterface.OnClickListener yesOnclickListener, noOnclickListener;
	
	private TextView titleTv;
	private TextView messageTv;
	private Button yes;
	private Button no;
	private View columnLineView;
	
	private boolean isSingle=false;

	/**
	 * A null label keeps the layout's own text. The listener is always replaced, and a null one
	 * leaves the button doing nothing.
	 */
	public void setNoOnclickListener(String str, DialogInterface.OnClickListener onNoOnclickListener) {
		if (str != null) {
			noStr = str;
		}
		noOnclickListener = onNoOnclickListener;
	}

	public void setYesOnclickListener(String str, DialogInterface.OnClickListener onYesOnclickListener) {
		if (str != null) {
			yesStr = str;
		}
		yesOnclickListener = onYesOnclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ledo_dialog);
		this.setCanceledOnTouchOutside(false);
		// Views must be looked up first, since initData and initEvent use the fields this call
		// fills.
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					// Listeners receive this dialog and 0 as which, and dismiss the dialog
					// themselves.
					yesOnclickListener.onClick(LedoDialog.this, 0);
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					noOnclickListener.onClick(LedoDialog.this, 0);
				}
			}
		});
		
	}

	private void initData() {
		// Without a title the view is hidden, so it takes no room.
		if(titleStr!=null){
			titleTv.setText(titleStr);
			titleTv.setVisibility(View.VISIBLE);
		}else {
			titleTv.setVisibility(View.GONE);
		}
		if(messageStr!=null){
			messageTv.setText(messageStr);
		}
		if (yesStr != null) {
			yes.setText(yesStr);
		}
		if (noStr != null) {
			no.setText(noStr);
		}
		// Single mode hides the no button and the divider line beside it.
		if(isSingle){
			columnLineView.setVisibility(View.GONE);
			no.setVisibility(View.GONE);
		}else {
			no.setVisibility(View.VISIBLE);
			columnLineView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		yes = (Button) findViewById(R.id.yes);
		no = (Button) findViewById(R.id.no);
		titleTv = (TextView) findViewById(R.id.ledo_title);
		messageTv = (TextView) findViewById(R.id.message);
		columnLineView = findViewById(R.id.column_line);
	}

	/**
	 * This String overload only stores the text, which shows only if it is set before onCreate
	 * runs.
	 */
	public void setTitle(String title) {
		titleStr = title;
	}

	public void setMessage(String message) {
		messageStr = message;
	}
	public void setSingle(boolean single){
		isSingle = single;
	}
}
