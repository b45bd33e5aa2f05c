/*
 * A Handler takes dialog requests as Messages and builds the dialogs on its looper's thread. The
 * request's data rides in msg.obj, and a what value other than the two constants is ignored. A
 * DialogMessage becomes a one-button LedoDialog whose button only dismisses it. The fields of an
 * EditBoxMessage go unchanged into an IcefireEditBoxDialog.
 */
package com.dorrolin.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Shows the engine's dialogs on the UI thread: what 1 is a message (DialogMessage), what 2 the
 * text input box (EditBoxMessage).
 */
public class IcefireHandler extends Handler {
	public final static int HANDLER_SHOW_DIALOG = 1;
	public final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;

	private final Activity mActivity;

	/**
	 * Handler() with no looper binds to the constructing thread's looper, so the handler must be
	 * built on the UI thread for the dialogs to show there.
	 */
	public IcefireHandler(final Activity pActivity) {
		mActivity = pActivity;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			// msg.obj must match what; a different type throws ClassCastException on the handler
			// thread.
			showDialog((DialogMessage) msg.obj);
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
			new IcefireEditBoxDialog(mActivity, editBoxMessage.title, editBoxMessage.content, editBoxMessage.inputMode,
					editBoxMessage.inputFlag, editBoxMessage.returnType, editBoxMessage.maxLength).show();
			break;
		}
	}

	private void showDialog(final DialogMessage dialogMessage) {
		final LedoDialog ledoDialog = new LedoDialog(mActivity);
		ledoDialog.setTitle(dialogMessage.title);
		ledoDialog.setMessage(dialogMessage.message);
		// The button label is passed as null and the listener only dismisses, so this dialog sends
		// no answer back to the engine.
		ledoDialog.setYesOnclickListener(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ledoDialog.dismiss();
			}
		});
		ledoDialog.setSingle(true);
		ledoDialog.show();
	}

	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(final String title, final String message) {
			this.title = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(final String title, final String content, final int inputMode, final int inputFlag, final int returnType,
				final int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
