/*
 * Shows the static guide tab by inflating its layout, with no data binding or listeners.
 */
package org.telsafen.telsafen.control.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.telsafen.telsafen.R;

/**
 * A fragment for showing guide.
 */
public class GuideTabFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_control_tab_guide, container, false);
	}
}
