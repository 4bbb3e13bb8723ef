/*
 * Feeds EPGActivity's channel column from a list of M3UItem. A row that gains focus hands its item
 * straight to the listener, and taps go through an ActionClickListener. setItems replaces the list
 * and redraws every row, and each row number is its 1-based position in that list.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ActionClickListener;

import com.bumptech.glide.Glide;
import com.gallero.tivivv.R;
import com.gallero.tivivv.models.M3UItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel rows of the programme guide. A focused row is reported through onItemFocused, a tap
 * through onItemClick.
 */
public final class PlaylistItemAdapter extends RecyclerView.Adapter<PlaylistItemAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(M3UItem item);

        void onItemFocused(M3UItem item);
    }

    public final OnItemClickListener itemClickListener;
    /**
     * Starts empty, so the column has no rows until the first setItems.
     */
    private List<M3UItem> items = new ArrayList<>();

    public PlaylistItemAdapter(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public final void setItems(List<M3UItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        M3UItem item = items.get(position);
        holder.tvNumber.setText(String.valueOf(position + 1));
        holder.tvName.setText(item.getItemName());
        // Glide shows the channel icon while the logo loads.
        Glide.with(holder.ivLogo).load(item.getItemIcon()).placeholder(R.drawable.ic_channel).into(holder.ivLogo);
        holder.itemView.setOnClickListener(new ActionClickListener(this, item));
        // Only gaining focus is reported. Moving off a row does nothing, so the last focused
        // channel stays selected in EPGActivity.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // The item is captured on each bind, so after a rebind the row reports the channel
                // it now shows.
                itemClickListener.onItemFocused(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvNumber;
        public final TextView tvName;
        public final ImageView ivLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvName = itemView.findViewById(R.id.tv_name);
            ivLogo = itemView.findViewById(R.id.iv_logo);
        }
    }
}
