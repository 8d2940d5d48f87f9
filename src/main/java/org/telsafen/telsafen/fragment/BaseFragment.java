package org.telsafen.telsafen.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;

/**
 * Base for the app's screens: after the view is created it wires the toolbar menu button and then
 * calls initViews, and it reports readiness to a listener.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Receives the fragment once it is ready; the reference is dropped again in onDetach.
     */
    public interface FragmentListener {
        void onFragmentReady(Fragment fragment);
    }

    protected static final int COLOR_HIGHLIGHT = Color.parseColor("#ffd500");
    protected static final int COLOR_ACTIVE = Color.parseColor("#ff4646");
    protected static final int COLOR_INACTIVE = Color.parseColor("#767676");

    /**
     * Runs from onViewCreated, so the view returned by getView() already exists; implementations still
     * return early when it is null.
     */
    protected abstract void initViews();

    private FragmentListener listener;

    /**
     * Only the activity's drawer is toggled, so the clicked view itself is not used.
     */
    private void openMainMenu(View view) {
        // We must be sure the main activity is available before accessing it
        if (getActivity() != null)
            ((MainActivity) getActivity()).toggleDrawer();
    }

    private void setupToolbarMenu() {
        // The menu button is optional, so layouts without R.id.toolbarMenu simply get no click
        // handler.
        View view = getView();
        if (view != null) {
            View toolbarMenuButton = view.findViewById(R.id.toolbarMenu);
            if (toolbarMenuButton != null)
                toolbarMenuButton.setOnClickListener(this::openMainMenu);
        }
    }

    @Override
    public void onResume() {
        // The listener is told after the superclass has finished, so it sees the fragment in its
        // ready state.
        super.onResume();

        if (listener != null)
            listener.onFragmentReady(this);
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbarMenu();
        initViews();
    }

    @Override
    public void onDetach() {
        // Clearing the listener here keeps the fragment from holding on to it, and later onResume
        // calls no longer notify it.
        super.onDetach();
        listener = null;
    }
}
