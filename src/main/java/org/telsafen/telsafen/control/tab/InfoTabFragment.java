/*
 * Shows the information tab and fills its version label with the installed package's version name,
 * read from the package manager once the view exists.
 */
package org.telsafen.telsafen.control.tab;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.telsafen.telsafen.R;

/**
 * A fragment for showing information.
 */
public class InfoTabFragment extends Fragment {

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity() != null) {
			try {
				// Flag 0 requests only the basic package info, which already includes versionName.
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				TextView versionText = view.findViewById(R.id.versionText);
				versionText.setText(pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_control_tab_info, container, false);
	}
}
