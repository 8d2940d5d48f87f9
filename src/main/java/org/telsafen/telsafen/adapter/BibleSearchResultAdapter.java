/*
 * Binds Bible search results to list rows, showing each citation as plain text and each content
 * string rendered from HTML. Rows are inflated from the given layout on first use and then reused,
 * with the two text views cached in a holder set as the row's tag.
 */
package org.telsafen.telsafen.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.model.dto.BibleSearchResult;

public class BibleSearchResultAdapter extends ArrayAdapter<BibleSearchResult> {
    private final Context context;
    private final int layoutResId;

    public BibleSearchResultAdapter(Context context, int layoutResId) {
        super(context, layoutResId);

        this.context = context;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        BibleViewHolder holder;

        // A reused row brings its holder in the tag, so lookups by id happen only for newly
        // inflated rows.
        if (convertView != null) {
            holder = (BibleViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            holder = new BibleViewHolder();
            holder.citationView = convertView.findViewById(R.id.citationTextView);
            holder.contentView = convertView.findViewById(R.id.contentTextView);

            convertView.setTag(holder);
        }

        BibleSearchResult item = getItem(position);

        if (item == null)
            return convertView;

        holder.citationView.setText(item.getCitation());
        // Html.fromHtml turns markup in the content into styled text, while the citation above is
        // set as it is.
        holder.contentView.setText(Html.fromHtml(item.getContent()));

        return convertView;
    }

    private static class BibleViewHolder {
        private TextView citationView;
        private TextView contentView;
    }
}
