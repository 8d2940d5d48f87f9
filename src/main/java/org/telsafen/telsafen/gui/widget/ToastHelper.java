/*
 * Builds custom centred toasts with one icon per type, from a string resource or from plain text.
 * Every path ends in showMessageWithLength. It drops the toast when the activity is a
 * ResumeTrackingActivity that is not resumed; otherwise it inflates classified_toast, fills the
 * text and icon, and shows the toast short unless longToast is true.
 */
package org.telsafen.telsafen.gui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.ResumeTrackingActivity;

public class ToastHelper
{
	public enum ToastType
	{
		ERROR, WARNING, SUCCESS, INFO
	}

	public static void showToast(Activity parent, int messageId, ToastType type)
	{
		showToastWithLength(parent, messageId, type, false);
	}

	public static void showToastWithLength(Activity parent, int messageId, ToastType type, boolean longToast)
	{
		if (parent != null)
		{
			// A null parent is skipped only on this resource path; the plain-string methods use
			// the parent without a check.
			String message = parent.getResources().getString(messageId);
			showMessageWithLength(parent, message, type, longToast);
		}
	}

	public static void showMessage(Activity parent, String message, ToastType type)
	{
		showMessageWithLength(parent, message, type, false);
	}

	public static void showMessageWithLength(Activity parent, String message, ToastType type, boolean longToast)
	{
		// Only activities of this type are checked; any other activity always gets the toast.
		if (parent instanceof ResumeTrackingActivity && !((ResumeTrackingActivity)parent).isActivityResumed())
		{
			return;
		}

		Toast toast = new Toast(parent);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (longToast)
		{
			toast.setDuration(Toast.LENGTH_LONG);
		} else
		{
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		// Inflated against the content view so layout parameters resolve, but not attached to it.
		View layout = parent.getLayoutInflater().inflate(R.layout.classified_toast, (ViewGroup)parent.getWindow().getDecorView().findViewById(android.R.id.content), false);
		TextView textView = layout.findViewById(R.id.messageText);
		ImageView imageView = layout.findViewById(R.id.messageIcon);
		textView.setText(message);

		// The switch dereferences type, so a null type throws NullPointerException before the
		// toast is shown.
		switch (type)
		{
		case ERROR:
			imageView.setImageResource(R.drawable.ic_msg_error);
			break;
		case WARNING:
			imageView.setImageResource(R.drawable.ic_msg_warning);
			break;
		case SUCCESS:
			imageView.setImageResource(R.drawable.ic_msg_success);
			break;
		case INFO:
			imageView.setImageResource(R.drawable.ic_msg_info);
			break;
		default:
			break;
		} // End switch

		toast.setView(layout);
		toast.show();
	}
}
