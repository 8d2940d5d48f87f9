/*
 * Shows an ordered list of key/value entries in a spinner, displaying each value's toString text
 * while callers find and change entries by key. Entries live in a single list: a map passed to the
 * constructor or to replaceAll is copied in its entrySet iteration order, and add, insert, put and
 * remove edit the list in place. Key lookups are linear scans using equals. None of the mutators
 * notify observers, so an attached spinner needs notifyDataSetChanged after changes.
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
import java.util.Map;

import org.telsafen.telsafen.R;

public class MapEntryAdapter<K, V> extends BaseAdapter {
    private final ArrayList<Map.Entry<K, V>> entries = new ArrayList<>();

    public MapEntryAdapter() { }

    public MapEntryAdapter(Map<K, V> items) {
        if (items != null) {
            entries.addAll(items.entrySet());
        }
    }

    /**
     * Values must be non-null, since both view methods call toString on this result.
     */
    private V getValueAt(int position) {
        Map.Entry<K, V> entry = getItem(position);

        return entry.getValue();
    }

    public void add(final V value, final K key) {
        if (entries != null) {
            // The anonymous entry captures the key and the value, and setValue returns its
            // argument without changing what getValue reports.
            entries.add(new Map.Entry<K, V>() {
                @Override
                public K getKey() {
                    return key;
                }

                @Override
                public V getValue() {
                    return value;
                }

                @Override
                public V setValue(V value) {
                    return value;
                }
            });
        }
    }

    public Map.Entry<K, V> getItem(int position) {
        return entries.get(position);
    }

    /**
     * Returns the first position whose key equals the given one, or -1 for a null or absent key.
     * Stored keys must be non-null because equals is called on them.
     */
    public int indexOfKey(K key) {
        if (entries != null && key != null) {
            for (int i = 0; i < entries.size(); i++) {
                Map.Entry<K, V> entry = entries.get(i);

                if (entry.getKey().equals(key))
                    return i;
            }
        }

        return -1;
    }

    public K getKeyAt(int position) {
        Map.Entry<K, V> item = getItem(position);

        return item.getKey();
    }

    public void insert(final V value, final K key, int index) {
        if (entries != null) {
            entries.add(index, new Map.Entry<K, V>() {
                @Override
                public K getKey() {
                    return key;
                }

                @Override
                public V getValue() {
                    return value;
                }

                @Override
                public V setValue(V value) {
                    return value;
                }
            });
        }
    }

    public void remove(K key) {
        if (entries == null || entries.isEmpty())
            return;

        // Only the first entry with a matching key is removed, and an absent key changes nothing.
        int index = indexOfKey(key);

        if (index >= 0) {
            entries.remove(index);
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever entries before them are added or removed.
        return position;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final MapSpinnerViewHolder holder;

        if (convertView != null) {
            holder = (MapSpinnerViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.spinner_dropdown_item, parent, false);

            holder = new MapSpinnerViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        }

        holder.textView.setText(getValueAt(position).toString());

        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final MapSpinnerViewHolder holder;

        if (convertView != null) {
            holder = (MapSpinnerViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.spinner_item, parent, false);

            holder = new MapSpinnerViewHolder();
            holder.textView = convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        }

        holder.textView.setText(getValueAt(position).toString());

        return convertView;
    }

    public void removeFirstItems(int itemCount) {
        if (entries == null || entries.isEmpty() || itemCount < 0)
            return;

        // Removes positions 0 through itemCount minus one. A count of zero removes nothing, and a
        // count above the size makes subList throw IndexOutOfBoundsException.
        entries.subList(0, itemCount).clear();
    }

    public void put(V value, K key) {
        if (entries != null) {
            int index = indexOfKey(key);

            // Example: with keys [a, b, c], put(x, b) finds index 1 and inserts the new entry
            // there, giving [a, new b, old b, c], then removes index 2, leaving [a, new b, c].
            if (index >= 0) {
                // Replace the existing entry while keeping its position
                insert(value, key, index);
                entries.remove(index + 1);
            }
            else {
                add(value, key);
            }
        }
    }

    /**
     * A null map just empties the list.
     */
    public void replaceAll(Map<K, V> map) {
        if (map != null) {
            entries.clear();

            entries.addAll(map.entrySet());
        }
        else
            entries.clear();
    }

    private static class MapSpinnerViewHolder {
        private TextView textView;
    }
}
