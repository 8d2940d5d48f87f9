/*
 * Binds alert items to list rows, showing each item's title, the toString text of its date and its
 * content, with the alert type choosing a title color and an icon. Rows are inflated from the
 * given layout once and then reused, and their child views are cached in a holder stored as the
 * row's tag.
 */
package org.telsafen.telsafen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.model.dto.AlertInfo;

public class AlertListAdapter extends ArrayAdapter<AlertInfo> {
    private final Context context;
    private final int layoutResId;

    public AlertListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);

        this.context = context;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A reused row already carries its holder in its tag, so findViewById runs only for newly
        // inflated rows.
        AlertViewHolder holder;

        if (convertView != null) {
            holder = (AlertViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            holder = new AlertViewHolder();
            holder.titleView = convertView.findViewById(R.id.titleTextView);
            holder.dateView = convertView.findViewById(R.id.dateTextView);
            holder.contentView = convertView.findViewById(R.id.contentTextView);
            holder.typeImage = convertView.findViewById(R.id.typeImage);

            convertView.setTag(holder);
        }

        AlertInfo item = getItem(position);

        // On a null item, a reused row keeps whatever the previous item wrote into it.
        if (item == null)
            return convertView;

        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(item.getDate().toString());
        holder.contentView.setText(item.getContent());

        // Red is applied only when the type matches none of the four cases below, and in that case
        // the icon is left as it was.
        int color = Color.RED;

        // Colors are resolved from the application-wide context, and this local shadows the
        // adapter's own context field.
        Context context = Telsafen.getInstance().getApplicationContext();

        // With no type, neither the title color nor the icon is set, so a reused row keeps the
        // previous item's styling.
        if (item.getType() != null) {
            switch (item.getType()) {
                case INFO:
                    color = ContextCompat.getColor(context, R.color.info_color);
                    holder.typeImage.setBackgroundResource(R.drawable.ic_msg_info);
                    break;
                case SUCCESS:
                    color = ContextCompat.getColor(context, R.color.success_color);
                    holder.typeImage.setBackgroundResource(R.drawable.ic_msg_success);
                    break;
                case WARNING:
                    color = ContextCompat.getColor(context, R.color.warning_color);
                    holder.typeImage.setBackgroundResource(R.drawable.ic_msg_warning);
                    break;
                case DANGER:
                    color = ContextCompat.getColor(context, R.color.error_color);
                    holder.typeImage.setBackgroundResource(R.drawable.ic_msg_error);
                    break;
            }

            holder.titleView.setTextColor(color);
        }

        return convertView;
    }

    private static class AlertViewHolder {
        private TextView titleView;
        private TextView dateView;
        private TextView contentView;
        private ImageView typeImage;
    }
}
