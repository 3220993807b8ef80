/*
 * Static helpers that build and show AlertDialogs. Every overload funnels into initialAlertDialog,
 * which sets the title, message and icon, and then adds buttons. The shorter overloads fill in
 * defaultOK, defaultCancel and a platform icon. Each call shows the dialog and returns at once,
 * and results arrive only through the click listeners, so callers must continue their flow inside
 * those handlers.
 */
package com.galraria.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

public class MessageBox
{
	/**
	 * Shared, mutable captions used by the shorter overloads; changing them affects every later
	 * dialog.
	 */
	static public String defaultOK = "OK";
	static public String defaultCancel = "Cancel";


	static public AlertDialog.Builder initialAlertDialog(Context cxt, String title, String msg, int iconID) {
		AlertDialog.Builder result = new AlertDialog.Builder(cxt);

		result.setTitle(title);
		result.setMessage(msg);
		result.setIcon(iconID);
		
		return result;
	}
	
	static public void alert(Context cxt, String title, String text, String btnCaption, OnClickListener handler, int iconID) {
		AlertDialog.Builder bldr = initialAlertDialog(cxt, title, text, iconID);
		
		// With a null handler no button is added, so the dialog shows without any button.
		if (handler != null) {
			bldr.setPositiveButton(btnCaption, handler);
		}
		
		bldr.show();
	}

	static public void alert(Context cxt, String title, String text, OnClickListener handler, int iconID) {
		alert(cxt, title, text, defaultOK, handler, iconID);
	}
	
	
	static public void alert(Context cxt, String title, String text, OnClickListener handler) {
		alert(cxt, title, text, handler, android.R.drawable.ic_dialog_info);
	}

	static public void alert(Context cxt, String title, String text) {
		// A do-nothing listener rather than null, so the dialog still gets an OK button that just
		// closes it.
		alert(cxt, title, text, new OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
	}
	
	static public void exception(Context cxt, String title, String message, OnClickListener handler) {
		alert(cxt, title, message, handler, android.R.drawable.ic_dialog_alert);
	}

	static public void exception(Context cxt, String title, String message) {
		exception(cxt, title, message, new OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
	}

	static public void question(Context cxt, String title, String message, 
								String yesCaption, OnClickListener yesHandler,
								String noCaption, OnClickListener noHandler) {
		AlertDialog.Builder bldr = initialAlertDialog(cxt, title, message, android.R.drawable.ic_dialog_info);
		
		// Each button is added only when its handler is non-null; passing null for both yields a
		// dialog with no buttons.
		if (yesHandler != null) {
			bldr.setPositiveButton(yesCaption, yesHandler);
		}
		
		if (noHandler != null) {
			bldr.setNegativeButton(noCaption, noHandler);
		}
		
		bldr.show();
	}
	
	static public void question(Context cxt, String title, String message, 
			OnClickListener yesHandler, OnClickListener noHandler) {
		question(cxt, title, message, defaultOK, yesHandler, defaultCancel, noHandler);
	}
	
	static public void question(Context cxt, String title, String message, OnClickListener handler) {
		// The no-op negative handler gives the dialog a Cancel button that only closes it.
		question(cxt, title, message, handler, new OnClickListener() {public void onClick(DialogInterface dialog, int which) {};});
	}


	static public interface PromptCallback {void callback(boolean isOK, String value);}
	/**
	 * Shows a text field inside the dialog. The left caption is the positive button and reports
	 * true with the typed text. The right caption is the negative button and reports false with an
	 * empty string.
	 */
	static public void prompt(Context cxt, String title, String initText, String text, 
						String leftBtnCaption, String rightBtnCaption, final PromptCallback handler)
	{
		// Final so the click listeners can read the field's text when a button is pressed.
		final EditText txtInput;
		
		AlertDialog.Builder bldr = initialAlertDialog(cxt, title, text, android.R.drawable.ic_dialog_info);

		txtInput = new EditText(cxt);
		if (initText != null) {
			txtInput.setText(initText);
		}
		
		bldr.setView(txtInput);
		bldr.setPositiveButton(leftBtnCaption, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.callback(true, txtInput.getText().toString());
			}
		});

		bldr.setNegativeButton(rightBtnCaption, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.callback(false, "");
			}
		});

		bldr.show();
	}

	static public void prompt(Context cxt, String title, String initText, String text, final PromptCallback handler) {
		prompt(cxt, title, initText, text, defaultOK, defaultCancel, handler);
	}
	
	static public void prompt(Context cxt, String title, String text, final PromptCallback handler) {
		prompt(cxt, title, null, text, handler);
	}
}
