/*
 * Shows MainFragment's channels and keeps a text search over the full list. allItems holds every
 * channel given to setList, while items holds the filtered rows the RecyclerView reads. query
 * remembers the search, so a new list is filtered the same way at once. Each bind loads the logo
 * through Glide and attaches tap, long-press and focus handlers. Focus changes are reported to the
 * OnItemListener with the row's position.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gallero.tivivv.R;
import com.gallero.tivivv.UtilsKt;
import com.gallero.tivivv.models.M3UItem;

import app.player.ActionClickListener;

import dialogs.ChannelActionsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MainFragment's channel list: number, name and logo per row. A tap plays the channel, a long
 * press opens ChannelActionsDialog, and the search narrows the rows by name.
 */
public final class M3UAdapter extends RecyclerView.Adapter<M3UAdapter.ViewHolder> {
    public final OnItemListener itemClickListener;
    private List<M3UItem> allItems = new ArrayList<>();
    private List<M3UItem> items = new ArrayList<>();
    /**
     * Empty by default, and contains("") is true for every name, so all rows show until a search
     * is typed.
     */
    private String query = "";

    public interface OnItemListener {
        void onItemClick(M3UItem item);

        void onItemFocused(int position, boolean is_select);
    }

    public M3UAdapter(OnItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // Keeps the full list aside and shows the rows that match the current search.
    public final void setList(List<M3UItem> list) {
        allItems = list;
        filter(query);
    }

    // Case-insensitive match on the channel name.
    public final void filter(String text) {
        query = text;
        // Locale.ROOT keeps the lowering the same in every device language. In Turkish, for
        // instance, "I" would otherwise lower to a dotless i.
        String lower = text.toLowerCase(Locale.ROOT);
        List<M3UItem> result = new ArrayList<>();
        // For example, the query "News" becomes "news" and matches "World NEWS HD". String.valueOf
        // turns a null name into "null", so this line never throws.
        for (M3UItem item : allItems) {
            if (String.valueOf(item.getItemName()).toLowerCase(Locale.ROOT).contains(lower)) {
                result.add(item);
            }
        }
        items = result;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        M3UItem item = items.get(position);
        holder.number.setText(String.valueOf(position + 1));
        holder.name.setText(item.getItemName());
        // The channel icon shows while the logo loads, and also when loading fails or the item has
        // no icon.
        Glide.with(holder.logo).load(item.getItemIcon()).placeholder(R.drawable.ic_channel)
                .error(R.drawable.ic_channel).into(holder.logo);
        holder.itemView.setOnClickListener(new ActionClickListener(this, item));
        holder.itemView.setOnLongClickListener(v -> {
            ChannelActionsDialog dialog = new ChannelActionsDialog();
            dialog.channelItem = item;
            // The cast needs the row to sit in a FragmentActivity, because the dialog is shown
            // through its support FragmentManager.
            dialog.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "tag");
            // Returning true consumes the long press, so the tap handler does not also run.
            return true;
        });
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                UtilsKt.focusStatus(v);
            } else {
                // focusStatus enlarges the row; it returns to its size when focus leaves.
                v.animate().scaleX(1.0F).scaleY(1.0F).translationZ(0.0F);
            }
            itemClickListener.onItemFocused(position, hasFocus);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView logo;
        public final TextView number;
        public final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.iv_logo);
            number = itemView.findViewById(R.id.tv_number);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
