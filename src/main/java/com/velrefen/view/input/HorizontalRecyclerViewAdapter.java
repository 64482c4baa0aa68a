/*
 * Binds each ImageModel to a square ImageView tab, showing its icon and a light grey background
 * when isSelected is set. Clicks and long clicks go to the single OnClickItemListener with the
 * tab's current position and the whole model list. With no listener set, they are ignored.
 */
package com.velrefen.view.input;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The row of emotion-set tabs under the emotion pager; the selected tab is shaded.
 */
public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<ImageModel> datas;
    private OnClickItemListener onClickItemListener;

    public HorizontalRecyclerViewAdapter(Context context, List<ImageModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // 48 dp in pixels; at density 3 the tab is 144 px with 24 px padding.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int padding = size / 6;
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setPadding(padding, padding, padding, padding);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageModel model = datas.get(position);
        holder.icon.setImageDrawable(model.icon);
        holder.icon.setBackgroundColor(model.isSelected ? Color.LTGRAY : Color.TRANSPARENT);
        // Listeners are replaced on every bind and read the position at click time through
        // getAdapterPosition, so they follow moved items; it is -1 (NO_POSITION) while the
        // holder's item is pending removal.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onItemClick(holder.itemView, holder.getAdapterPosition(), datas);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onItemLongClick(holder.itemView, holder.getAdapterPosition(), datas);
                }
                // true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no tabs.
        return datas == null ? 0 : datas.size();
    }

    /**
     * The item view is the ImageView itself, so icon and itemView are the same view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        ViewHolder(ImageView itemView) {
            super(itemView);
            icon = itemView;
        }
    }

    public interface OnClickItemListener {
        void onItemClick(View view, int position, List<ImageModel> datas);

        void onItemLongClick(View view, int position, List<ImageModel> datas);
    }
}
