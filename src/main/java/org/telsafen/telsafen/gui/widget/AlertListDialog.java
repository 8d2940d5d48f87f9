/*
 * Shows at most one full-screen alert-list dialog at a time, keeping it in a static field so each
 * new show first dismisses the previous one. show does nothing for a null or empty list or for a
 * missing or finishing activity. The close button, a tap on the container and a touch outside all
 * end the dialog, and onDetachedFromWindow clears the static reference however the window goes
 * away.
 */
package org.telsafen.telsafen.gui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.adapter.AlertListAdapter;
import org.telsafen.telsafen.model.dto.AlertInfo;

public class AlertListDialog extends Dialog
{
	private static AlertListDialog instance = null;

	public static void dismissCurrent()
	{
		if (instance != null)
		{
			if (instance.isShowing() && instance.getWindow() != null)
			{
				instance.dismiss();
				// The reference is cleared here only when the dialog was showing; otherwise
				// onDetachedFromWindow clears it.
				instance = null;
			}
		}
	}

	public static void show(Activity activity, List<AlertInfo> alerts)
	{
		if (!(alerts == null || alerts.isEmpty()))
		{
			if (activity == null || activity.isFinishing())
				return;
			dismissCurrent();

			instance = new AlertListDialog(activity);
			instance.requestWindowFeature(Window.FEATURE_NO_TITLE);
			instance.setContentView(R.layout.alert_dialog);
			instance.setCancelable(true);
			instance.setCanceledOnTouchOutside(true);
			instance.findViewById(R.id.closeButton).setOnClickListener((view) -> dismissCurrent());
			instance.findViewById(R.id.dialogContainer).setOnClickListener((view) -> dismissCurrent());

			ListView listView = instance.findViewById(R.id.alertsList);

			// Items are copied into the adapter with addAll, which fills the list view.
			ArrayAdapter<AlertInfo> adapter = new AlertListAdapter(activity, R.layout.alert_list_item);
			adapter.addAll(alerts);
			listView.setAdapter(adapter);

			try
			{
				// Any exception from show or from the window setup is swallowed, so the caller
				// gets no signal and instance stays assigned.
				instance.show();
				Window window = instance.getWindow();
				if (window != null)
				{
					window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					window.setBackgroundDrawableResource(android.R.color.transparent);
				}
			}
			catch (Exception ex)
			{}
		}
	}

	private AlertListDialog(Context context)
	{
		super(context);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		instance = null;
	}
}
