/*
 * Builds non-cancelable Android AlertDialogs with up to three buttons. A non-empty text becomes,
 * in order, the positive, neutral or negative button. Each button's handler reads the listener
 * field at click time, so a listener set with setnClickListener after construction but before the
 * click still receives it. makeADialog chains construction, listener and create.
 * showNetWorkErrorDialog uses it on the UI thread for a one-button retry dialog kept in
 * WebAPI.retryDialog.
 */
package jp.co.obraria.nazo.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.obraria.nazo.android.util.webapi.WebAPI;

public class NZDialogBuilder {
	/**
	 * Default listener whose methods all do nothing, so callers override only the callbacks they
	 * need.
	 */
	public static class NZdialogOnClickListener {
		public void onButton1Click(DialogInterface dialog, int whichButton) {
		}
	
		public void onButton2Click(DialogInterface dialog, int whichButton) {
		}
	
		public void onButton3Click(DialogInterface dialog, int whichButton) {
		}
	
		public void onClick() {
		}
	}

	AlertDialog.Builder alertDialogBuilder = null;
	Context context;

	NZdialogOnClickListener listener;

	public NZDialogBuilder(Context c, String title, String msg,
			String button1_text, String button2_text, String button3_text) {
		listener = new NZdialogOnClickListener();
		context = c;
	
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		// An empty string leaves the button out; a null text would throw NullPointerException from
		// length().
		if (button1_text.length() != 0) {
			alertDialogBuilder.setPositiveButton(button1_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listener.onButton1Click(dialog, which);
							// onClick() runs after the button-specific callback, whichever of the
							// three buttons was pressed.
							listener.onClick();
						}
					});
		}
		if (button2_text.length() != 0) {
			alertDialogBuilder.setNeutralButton(button2_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listener.onButton2Click(dialog, which);
							listener.onClick();
						}
					});
		}
		if (button3_text.length() != 0) {
			alertDialogBuilder.setNegativeButton(button3_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listener.onButton3Click(dialog, which);
							listener.onClick();
						}
					});
		}
	
		// Back key and outside touches cannot dismiss the dialog, so it closes only through a
		// button.
		alertDialogBuilder.setCancelable(false);
	}

	public void setnClickListener(NZdialogOnClickListener l) {
		listener = l;
	}

	public AlertDialog make() {
		return alertDialogBuilder.create();
	}

	public static AlertDialog makeADialog(Context c, String title, String msg,
			String button1_text, String button2_text, String button3_text,
			NZdialogOnClickListener l) {
		NZDialogBuilder b = new NZDialogBuilder(c, title, msg, button1_text,
				button2_text, button3_text);
		b.setnClickListener(l);
	
		return b.make();
	}

	public static void showNetWorkErrorDialog(final Runnable retry) {
	
		// The dialog is created and shown from a posted Runnable so both happen on the activity's
		// UI thread, whatever thread calls this.
		Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
	
			@Override
			public void run() {
				WebAPI.retryDialog = NZDialogBuilder
						.makeADialog(Utils.getBaseGameActivity(),
								Utils.getRString("net_error_dialog_title"),
								Utils.getRString("net_error_dialog_msg"),
								Utils.getRString("net_error_dialog_confirm"),
								"",
								"",
								new NZdialogOnClickListener() {
									public void onButton1Click(
											DialogInterface dialog, int whichButton) {
	
										// The retry runs before the stored dialog reference is
										// cleared.
										retry.run();
										WebAPI.clearRetryDialog();
									}
								});
				WebAPI.retryDialog.show();
			}
		});
	}

}
