/*
 * Shows a feast spinner and a type spinner in a popover, filled from lists the caller supplies
 * before the view is built. The listener hears of changes only after the user has touched a
 * spinner, so the positions restored from setSelection in initViews fire no callbacks. Choosing a
 * feast reports type 0. It then shows the type spinner only if setTypeItems supplied a new list
 * during that call. Choosing a type reports it together with the current feast position.
 */
package org.telsafen.telsafen.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.adapter.StringSpinnerAdapter;

public class FeastFragment extends PopoverFragment {

    private View typeTextView;
    private Spinner feastSpinner;
    private Spinner typeSpinner;
    private StringSpinnerAdapter feastAdapter;
    private StringSpinnerAdapter typeAdapter;
    private OnFeastSelectedListener listener;
    private Integer feastIndex;
    private Integer typeIndex;
    /**
     * True until the first touch on either spinner; it keeps selections made by code from reaching
     * the listener.
     */
    private boolean untouched = true;

    private void onFeastSelected(int pos) {
        //type selection defaults to 0
        if (!untouched) {
            // Clearing the type adapter first means the type spinner is shown after the callback
            // only if setTypeItems set a new adapter during it.
            typeAdapter = null;
            if (listener != null) {
                listener.onFeastChanged(true, pos, 0);//0 is type's default
                if (typeAdapter != null) {
                    typeSpinner.setAdapter(typeAdapter);
                    typeTextView.setVisibility(View.VISIBLE);
                    typeSpinner.setVisibility(View.VISIBLE);
                } else {
                    // The label becomes INVISIBLE and keeps its space, while the spinner becomes
                    // GONE and is removed from the layout.
                    typeTextView.setVisibility(View.INVISIBLE);
                    typeSpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onTypeSelected(int pos) {
        if (listener != null && !untouched) {
            listener.onFeastChanged(false, feastSpinner.getSelectedItemPosition(), pos);
        }
    }

    private void initViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        feastSpinner = view.findViewById(R.id.feastSelector);
        typeSpinner = view.findViewById(R.id.feastTypeSelector);
        typeTextView = view.findViewById(R.id.feastTypeTextView);
        View.OnTouchListener onTouchListener = this::onSpinnerTouch;
        untouched = true;
        // With fewer than two feast items there is no adapter, so the feast spinner gets neither
        // items nor listeners.
        if (feastAdapter != null) {
            feastSpinner.setAdapter(feastAdapter);
            feastSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    onFeastSelected(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            feastSpinner.setOnTouchListener(onTouchListener);
            // Stored positions at or beyond the list size are ignored instead of being selected.
            if (feastIndex != null && feastIndex < feastAdapter.getCount()) {
                feastSpinner.setSelection(feastIndex);
            }
        }
        if (typeAdapter != null) {
            typeSpinner.setAdapter(typeAdapter);
            if (typeIndex != null && typeIndex < typeAdapter.getCount()) {
                typeSpinner.setSelection(typeIndex);
            }
        } else {
            typeTextView.setVisibility(View.INVISIBLE);
            typeSpinner.setVisibility(View.GONE);
        }
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onTypeSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        typeSpinner.setOnTouchListener(onTouchListener);
    }

    private boolean onSpinnerTouch(View v, MotionEvent event) {
        untouched = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void setListener(OnFeastSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in initViews, so it affects the view only when set before the view is created.
     */
    public void setSelection(int feast, int type) {
        this.feastIndex = feast;
        this.typeIndex = type;
    }

    /**
     * A list of fewer than two entries, for example one type, leaves no adapter, and the type
     * spinner is hidden.
     */
    public void setTypeItems(ArrayList<String> items) {
        if (items != null && items.size() > 1) {
            typeAdapter = new StringSpinnerAdapter(items);
        } else {
            typeAdapter = null;
        }
    }

    public void setFeastItems(ArrayList<String> items) {
        if (items != null && items.size() > 1) {
            feastAdapter = new StringSpinnerAdapter(items);
        } else {
            feastAdapter = null;
        }
        // The type list is cleared with every new feast list, so the type spinner stays hidden
        // until setTypeItems is called again.
        typeAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feast, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach means later selections notify nothing.
        listener = null;
    }

    public interface OnFeastSelectedListener {
        void onFeastChanged(boolean feastChanged, int fPos, int tPos);
    }
}
