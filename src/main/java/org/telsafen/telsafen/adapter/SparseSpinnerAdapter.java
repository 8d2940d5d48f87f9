/*
 * Backs a spinner with a SparseArray that maps integer ids to labels, showing each label's
 * toString text. Positions follow the array's ascending key order. Both getItem and getItemId
 * return the id at a position rather than the label, so a selection yields the id directly.
 * Out-of-range positions give null or INVALID_ROW_ID instead of throwing, and a null label renders
 * as empty text.
 */
package org.telsafen.telsafen.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telsafen.telsafen.R;

public class SparseSpinnerAdapter<V> extends BaseAdapter {
    private final SparseArray<V> items;

    public SparseSpinnerAdapter() {
        this(null);
    }

    /**
     * The given array is cloned, so later changes to the caller's array don't reach the adapter,
     * and put or clear here don't reach the caller.
     */
    public SparseSpinnerAdapter(SparseArray<V> items) {
        if (items != null) {
            this.items = items.clone();
        }
        else
            this.items = new SparseArray<>();
    }

    /**
     * append is fastest for ids above every existing one but still keeps keys sorted otherwise,
     * and an existing id has its label replaced. Example: put(7, A) then put(3, B) places id 3 at
     * position 0 and id 7 at position 1.
     */
    public void put(int id, V label) {
        if (items != null) {
            items.append(id, label);
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public Integer getItem(int position) {
        if (position < 0 || position >= items.size())
            return null;

        return items.keyAt(position);
    }

    /**
     * Returns a negative value when the id is absent, following SparseArray.indexOfKey.
     */
    public int indexOfKey(int key) {
        return items.indexOfKey(key);
    }

    public V getValueAt(int position) {
        if (position < 0 || position >= items.size())
            return null;

        return items.valueAt(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= items.size())
            return AdapterView.INVALID_ROW_ID;

        return items.keyAt(position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final SparseSpinnerViewHolder holder;

        if (convertView != null) {
            holder = (SparseSpinnerViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.spinner_dropdown_item, parent, false);

            holder = new SparseSpinnerViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        }

        // Setting empty text for a null label clears text left over in a reused row.
        V value = getValueAt(position);

        if (value != null)
            holder.textView.setText(value.toString());
        else
            holder.textView.setText("");

        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final SparseSpinnerViewHolder holder;

        if (convertView != null) {
            holder = (SparseSpinnerViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.spinner_item, parent, false);

            holder = new SparseSpinnerViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        }

        V value = getValueAt(position);

        if (value != null)
            holder.textView.setText(value.toString());
        else
            holder.textView.setText("");

        return convertView;
    }

    private static class SparseSpinnerViewHolder {
        private TextView textView;
    }
}
