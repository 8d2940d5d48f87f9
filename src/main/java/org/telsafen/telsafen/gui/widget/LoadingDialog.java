/*
 * Shows one non-cancelable loading dialog with a message from a string resource, held in a static
 * field and tied to its owner activity. show and dismissCurrent both ask canShow whether the
 * activity can still host a dialog. dismissCurrent drops the reference even when it skips the
 * dismiss.
 */
package org.telsafen.telsafen.gui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.widget.TextView;

import org.telsafen.telsafen.R;

public class LoadingDialog extends Dialog
{
	private static LoadingDialog instance = null;

	private static void setMessage(int message)
	{
		if (instance != null)
		{
			// messageText comes from progress_dialog_ext, so setContentView must run before this.
			TextView textView = instance.findViewById(R.id.messageText);
			textView.setText(message);
		}
	}

	public static void dismissCurrent()
	{
		if (instance != null)
		{
			if (instance.isShowing() && instance.getWindow() != null)
			{
				if (canShow(instance.getOwnerActivity()))
				{
					instance.dismiss();
				}// End if
			}
		}// End if

		// Cleared unconditionally, so a dialog skipped above is no longer reachable from here.
		instance = null;
	}// End #dismissCurrent()

	private static boolean canShow(Activity activity)
	{
		if (activity == null)
			return false;
		// On API 17 and above, any activity that is not destroyed passes at once, so a finishing
		// but undestroyed activity returns true. Destroyed activities and older APIs fall through
		// to the finishing and configuration-change checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed())
			return true;
		return !activity.isChangingConfigurations() && !activity.isFinishing();
	}// End #canShow(...)

	public static void show(Activity context, int message)
	{
		if (!canShow(context))
			return;
		dismissCurrent();

		instance = new LoadingDialog(context);
		// Set so dismissCurrent can later test the same activity through getOwnerActivity.
		instance.setOwnerActivity(context);
		instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (instance.getWindow() != null)
			instance.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog_bg);
		instance.setContentView(R.layout.progress_dialog_ext);
		instance.setCancelable(false);
		setMessage(message);
		instance.show();
	}// End #show(...)

	private LoadingDialog(Context context)
	{
		super(context);
	}// End #LoadingDialog(...)

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		instance = null;
	}// End #onDetachedFromWindow(...)
}
