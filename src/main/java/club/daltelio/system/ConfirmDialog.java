/*
 * Shows a two-button alert that cannot be cancelled, and reports which button was pressed through
 * a Callback2 listener, which may be null.
 */
package club.daltelio.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConfirmDialog {
	
	public interface Callback2 {
		public void onConfirm();
		public void onCancel();
	}

	public static void showConfirmDialog(Activity parent_activity,
			String message, 
			String btn_text1, 
			String btn_text2, 
			final Callback2 listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(parent_activity);  
		builder.setMessage(message);
		// Back presses and taps outside the dialog are ignored, so the dialog closes only through
		// one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(btn_text1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onConfirm();
				}
				// The order differs between buttons: confirm calls the listener before dismissing,
				// while cancel dismisses first and then calls onCancel.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(btn_text2, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		builder.show();
	}
}
