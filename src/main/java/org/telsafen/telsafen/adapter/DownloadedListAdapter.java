/*
 * Binds downloaded items to list rows. Each row shows the item's date, an optional type label with
 * a separator, and a status icon for complete or incomplete downloads. Rows are inflated from the
 * given layout once and then reused, with their views held in a holder set as the tag.
 */
package org.telsafen.telsafen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.model.dto.DownloadedListItem;

public class DownloadedListAdapter extends ArrayAdapter<DownloadedListItem> {
    private final Context context;
    private final int layoutResId;

    public DownloadedListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);

        this.context = context;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DownloadedViewHolder holder;

        if (convertView != null) {
            holder = (DownloadedViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            holder = new DownloadedViewHolder();
            holder.dateView = convertView.findViewById(R.id.downloadContentDate);
            holder.typeView = convertView.findViewById(R.id.downloadContentType);
            holder.separatorView = convertView.findViewById(R.id.downloadItemSeparator);
            holder.statusImage = convertView.findViewById(R.id.downloadStatusImage);

            convertView.setTag(holder);
        }

        DownloadedListItem item = getItem(position);

        // Returning early on a null item leaves a reused row showing its earlier content.
        if (item == null)
            return convertView;

        holder.dateView.setText(item.getDate().toString());

        // Both branches set visibility because rows are reused: a row that showed a type has to
        // hide the label and separator again when the next item's type is null or empty.
        if (!TextUtils.isEmpty(item.getType())) {
            holder.typeView.setText(item.getType());
            holder.typeView.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);
        }
        else {
            holder.typeView.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }

        // Complete items get the success icon and all others get the warning icon, so every bound
        // row receives one of the two.
        if (item.isComplete()) {
            holder.statusImage.setBackgroundResource(R.drawable.ic_msg_success);
        }
        else {
            holder.statusImage.setBackgroundResource(R.drawable.ic_msg_warning);
        }

        return convertView;
    }

    private static class DownloadedViewHolder {
        private TextView dateView;
        private TextView typeView;
        private ImageView separatorView;
        private ImageView statusImage;
    }
}
