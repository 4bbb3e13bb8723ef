/*
 * Feeds PlayActivityTwo's channel RecyclerView from a plain list of M3UItem. setItems swaps in the
 * caller's list and redraws every row. Each bind fills the number and name views and gives the row
 * a fresh ActionClickListener, built from this adapter and that row's item.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallero.tivivv.R;
import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.ui.PlayActivityTwo;

import app.player.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

/** PlayActivityTwo's channel list: a tap opens ChooseDialog for the row's channel. */
public final class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    public final PlayActivityTwo activity;
    /**
     * Starts empty, so getItemCount is 0 before the first setItems.
     */
    public List<M3UItem> items = new ArrayList<>();

    public ChannelAdapter(PlayActivityTwo activity) {
        this.activity = activity;
    }

    public final void setItems(List<M3UItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        M3UItem item = items.get(position);
        // The number is the 1-based display position, not channel data: the third row shows 3
        // whatever the channel.
        holder.number.setText(String.valueOf(position + 1));
        holder.name.setText(item.getItemName());
        // A new listener is made on each bind, so a recycled row never keeps the item it showed
        // before.
        holder.itemView.setOnClickListener(new ActionClickListener(this, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView number;
        public final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.tv_number);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
