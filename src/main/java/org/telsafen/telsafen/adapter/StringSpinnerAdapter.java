/*
 * Backs a spinner with a private copy of a list of strings, showing each string in separate item
 * and dropdown layouts. A null list is stored as null and counts as zero items. Lookups by
 * position and by string go straight to the copy.
 */
package org.telsafen.telsafen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.telsafen.telsafen.R;

public class StringSpinnerAdapter extends BaseAdapter {
    private ArrayList<String> items;

    public StringSpinnerAdapter(ArrayList<String> items) {
        setItems(items);
    }

    /**
     * Returns null when there is no list or when the position is at or past the end.
     */
    public String getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses equals and returns -1 when the string is absent or there is no list.
     */
    public int indexOf(String item) {
        if (items != null) {
            return items.indexOf(item);
        }

        return -1;
    }

    public void removeFirstItems(int itemCount) {
        if (items == null || items.isEmpty() || itemCount < 0)
            return;

        // Removes positions 0 through itemCount minus one, and itemCount must not exceed the size
        // or subList throws IndexOutOfBoundsException.
        items.subList(0, itemCount).clear();
    }

    /**
     * The list is copied so the caller can change its own list afterwards. Observers are not
     * notified, so an attached spinner needs notifyDataSetChanged to show the new items.
     */
    public void setItems(ArrayList<String> items) {
        if (items != null) {
            this.items = new ArrayList<>(items);
        }
        else {
            this.items = null;
        }
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;

        return items.size();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final StringSpinnerViewHolder holder;

        if (convertView != null) {
            holder = (StringSpinnerViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.spinner_dropdown_item, parent, false);

            holder = new StringSpinnerViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        }

        // Both view methods index the list directly, relying on getCount having returned zero when
        // there is no list.
        String itemValue = items.get(position);

        holder.textView.setText(itemValue);

        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final StringSpinnerViewHolder holder;

        if (convertView != null) {
            holder = (StringSpinnerViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.spinner_item, parent, false);

            holder = new StringSpinnerViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        }

        String itemValue = items.get(position);

        holder.textView.setText(itemValue);

        return convertView;
    }

    private static class StringSpinnerViewHolder {
        private TextView textView;
    }
}
