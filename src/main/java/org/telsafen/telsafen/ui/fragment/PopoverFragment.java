/*
 * Shows a DialogFragment as a small untitled popup with no dimming behind it, either centred or
 * placed under an anchor view. With an anchor, updatePosition gives the window top-start gravity
 * at a point just below the anchor and centred on it, and reruns when the dialog shows, when the
 * popover container lays out and when the main frame lays out. A show call while the popover is
 * already added, shown or tagged in the manager dismisses it instead, so a second call closes it.
 * The anchor, frame listener and shown flag are cleared on dismiss, on detach or when showing
 * fails, and onSetup runs on the first resume and again after markForShow.
 */
package org.telsafen.telsafen.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.util.DisplayUtil;

public class PopoverFragment extends DialogFragment {

    public interface PopoverDismissListener {

        void onDismiss();
    }

    private PopoverDismissListener dismissListener;

    /**
     * True from the start, so the first onResume calls onSetup; markForShow sets it again for the
     * next resume.
     */
    private boolean showOnResume = true;
    /**
     * Set once super.show succeeds and cleared by resetState; show treats a set flag as already
     * open.
     */
    private boolean isShown = false;

    private View.OnLayoutChangeListener rootLayoutListener = null;
    private View.OnLayoutChangeListener containerLayoutListener = null;
    private ConstraintLayout containerLayout = null;

    private View anchorView = null;
    private View rootView = null;


    private void updatePosition() {
        if (getActivity() == null) {
            return;
        }

        Point pt = null;

        if (anchorView != null && containerLayout != null) {
            // The container's width is 0 until it has been laid out, which is why its layout
            // changes rerun this method.
            int popoverWidth = containerLayout.getWidth();

            int[] pos = new int[2];
            anchorView.getLocationOnScreen(pos);

            int[] rootPos = new int[2];
            rootView.getLocationOnScreen(rootPos);

            // x centres the popover on the anchor and y is the anchor's bottom measured from the
            // main frame's top. Example: anchor at screen (300, 400), 100 wide and 60 high,
            // popover 200 wide, frame top at 80 gives x = 300 + 50 - 100 = 250 and y = 400 - 80 +
            // 60 = 380.
            pt = new Point(pos[0] + (anchorView.getWidth() / 2) - popoverWidth / 2, pos[1] - rootPos[1] + anchorView.getHeight());
        }

        if (getDialog() != null) {
            Window window = getDialog().getWindow();

            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                View viewContainer = getDialog().findViewById(R.id.popoverContainer);
                windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                // A container that asks to fill its parent gets the screen width, capped at 500 dp
                // in pixels; otherwise the window wraps its content.
                if (viewContainer != null && viewContainer.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    windowParams.width = Math.min(DisplayUtil.getScreenWidth(getActivity().getWindowManager()), DisplayUtil.dpToPx(500, getActivity().getWindowManager()));
                }

                windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                if (pt != null) {
                    windowParams.gravity = Gravity.TOP | Gravity.START;
                    windowParams.y = pt.y;
                    windowParams.x = pt.x;
                } else {
                    // With no anchor, or before the container is bound, the window is centred.
                    windowParams.gravity = Gravity.CENTER;
                }

                window.setAttributes(windowParams);
            }
        }
    }


    private void onDialogShow(@SuppressWarnings("unused") DialogInterface dialog) {
        updatePosition();
    }


    private void onContainerLayoutChange(@SuppressWarnings("unused") View v, @SuppressWarnings("unused") int left, @SuppressWarnings("unused") int top, @SuppressWarnings("unused") int right, @SuppressWarnings("unused") int bottom, @SuppressWarnings("unused") int oldLeft, @SuppressWarnings("unused") int oldTop, @SuppressWarnings("unused") int oldRight, @SuppressWarnings("unused") int oldBottom) {
        updatePosition();
    }


    private void onRootLayoutChange(@SuppressWarnings("unused") View v, @SuppressWarnings("unused") int left, @SuppressWarnings("unused") int top, @SuppressWarnings("unused") int right, @SuppressWarnings("unused") int bottom, @SuppressWarnings("unused") int oldLeft, @SuppressWarnings("unused") int oldTop, @SuppressWarnings("unused") int oldRight, @SuppressWarnings("unused") int oldBottom) {
        updatePosition();
    }


    private void resetState() {
        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(rootLayoutListener);
            rootView = null;
        }

        dismissListener = null;
        anchorView = null;
        isShown = false;
    }


    @Override
    public void dismiss() {
        // Acts only while added to a manager; super.dismiss can throw IllegalStateException, and
        // the state is reset either way.
        if (isAdded() && getFragmentManager() != null) {
            try {
                super.dismiss();
            } catch (IllegalStateException e) {
                // fail silently
            }

            resetState();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (showOnResume) {
            onSetup();
            showOnResume = false;
        }
    }


    /**
     * Empty hook for subclasses, called from onResume while showOnResume is set.
     */
    protected void onSetup() {
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.popover);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Placement needs the shown window, so the first positioning happens from the show
        // listener.
        dialog.setOnShowListener(this::onDialogShow);

        return dialog;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        containerLayoutListener = this::onContainerLayoutChange;
        containerLayout = view.findViewById(R.id.popoverContainer);
        containerLayout.addOnLayoutChangeListener(containerLayoutListener);
    }


    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // A repeat call while the popover is open, or while a fragment with this tag exists,
        // closes it rather than showing a second one.
        if (isAdded() || isShown || fragmentManager.findFragmentByTag(tag) != null) {
            dismiss();
            return;
        }

        // super.show commits a fragment transaction; if that throws IllegalStateException, the
        // fields are reset and isShown stays false.
        try {
            super.show(fragmentManager, tag);
            isShown = true;
        } catch (IllegalStateException e) {
            resetState();
        }
    }


    public void markForShow() {
        showOnResume = true;
    }


    public void show(View anchor, FragmentManager fragmentManager, String tag, PopoverDismissListener listener) {
        if (isAdded() || isShown || fragmentManager.findFragmentByTag(tag) != null) {
            dismiss();
            return;
        }

        anchorView = anchor;
        // The main_frame view in the anchor's window is both watched for layout changes and used
        // as the origin for y.
        rootView = anchor.getRootView().findViewById(R.id.main_frame);
        dismissListener = listener;

        rootLayoutListener = this::onRootLayoutChange;
        // Registered before showing; if showing fails, resetState removes it again.
        rootView.addOnLayoutChangeListener(rootLayoutListener);

        try {
            show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            resetState();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Both layout listeners are removed and the references dropped, so no later layout pass
        // repositions a closed popover or holds on to the anchor.
        if (rootView != null && rootLayoutListener != null) {
            rootView.removeOnLayoutChangeListener(rootLayoutListener);
        }

        if (containerLayout != null && containerLayoutListener != null) {
            containerLayout.removeOnLayoutChangeListener(containerLayoutListener);
        }

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        anchorView = null;
        rootView = null;
        rootLayoutListener = null;
        containerLayout = null;
        containerLayoutListener = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Retained across configuration changes, so fields of subclasses, such as their adapters
        // and history list, are kept.
        setRetainInstance(true);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching drops the anchor, frame listener, dismiss listener and shown flag, so a
        // retained instance starts with no anchor when shown again.
        resetState();
    }
}
