/*
 * Keeps at most one non-cancelable progress dialog in static state, along with a cancel callback
 * shared across calls. show dismisses any showing dialog, builds the layout, sets the bar maximum
 * and draws the first message. updateProgress then rewrites the icon, bar and both texts on the
 * live dialog and does nothing when none exists. dismissCurrent and detachment both clear the
 * instance and the callback, so a callback set before show is lost if show has to dismiss a dialog
 * that is still showing.
 */
package org.telsafen.telsafen.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telsafen.telsafen.R;

public class DownloadProgressDialog extends Dialog
{
	private static DownloadProgressDialog instance = null;
	/**
	 * Invoked by the cancel button; the button does not close the dialog itself.
	 */
	private static CancelCallback cancelCallback = null;

	public static void dismissCurrent()
	{
		if (instance != null)
		{
			if (instance.isShowing() && instance.getWindow() != null)
			{
				instance.dismiss();
				instance = null;
				cancelCallback = null;
			}
		}
	}

	public static void setCancelCallback(CancelCallback callback)
	{
		cancelCallback = callback;
	}

	public static void show(Context context, String mainMessage, int max)
	{
		dismissCurrent();

		instance = new DownloadProgressDialog(context);
		instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance.setContentView(R.layout.download_progress_dialog);
		// Back presses and outside touches leave it open, so only dismissCurrent or detachment
		// ends it.
		instance.setCancelable(false);

		((ProgressBar)instance.findViewById(R.id.progressBar)).setMax(max);
		instance.findViewById(R.id.cancelButton).setOnClickListener(view -> {
			if (cancelCallback != null)
			{
				cancelCallback.onCancel();
			}
		});

		// Run before show so the texts are set when first drawn; a null success hides the status
		// icon.
		updateProgress(null, 0, mainMessage, null);

		instance.show();
		Window window = instance.getWindow();
		if (window != null)
		{
			// Full width and only as tall as its content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
	}

	/**
	 * A null success hides the icon, true shows the success icon and false the warning icon, and a
	 * null or empty message hides its text view. Example: (true, 50, "Done", null) shows the
	 * success icon, sets the bar to 50, shows "Done" and hides the sub message.
	 */
	public static void updateProgress(Boolean success, int progress, String mainMessage, String subMessage)
	{
		if (instance != null)
		{
			ImageView statusImage = instance.findViewById(R.id.statusImage);
			TextView mainMessageText = instance.findViewById(R.id.mainMessage);
			ProgressBar progressBar = instance.findViewById(R.id.progressBar);
			TextView subMessageText = instance.findViewById(R.id.subMessage);

			if (success == null)
			{
				statusImage.setVisibility(View.GONE);
			} else
			{
				statusImage.setVisibility(View.VISIBLE);
				if (success)
				{
					statusImage.setImageResource(R.drawable.ic_msg_success);
				} else
				{
					statusImage.setImageResource(R.drawable.ic_msg_warning);
				}
			}

			progressBar.setProgress(progress);
			if (TextUtils.isEmpty(mainMessage))
			{
				mainMessageText.setVisibility(View.GONE);
			} else
			{
				mainMessageText.setText(mainMessage);
				mainMessageText.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(subMessage))
			{
				subMessageText.setVisibility(View.GONE);
			} else
			{
				subMessageText.setText(subMessage);
				subMessageText.setVisibility(View.VISIBLE);
			}
		}
	}

	private DownloadProgressDialog(Context context)
	{
		super(context);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		instance = null;
		cancelCallback = null;
	}

	public interface CancelCallback
	{
		void onCancel();
	}
}
