/*
 * Lists saved playlist URLs for SettingActivity and routes row actions to one UrlListener. The
 * constructor adapts that listener to OnUrlClickListener by pointing onUrlClick at
 * onDownloadRequested. Each bind attaches an ActionClickListener for taps, plus a long press that
 * calls onDeleteRequested with the row's UrlItem.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallero.tivivv.R;
import com.gallero.tivivv.models.UrlItem;

import app.player.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

/** SettingActivity's saved list URLs: a tap downloads the row's URL, a long press asks to delete it. */
public final class UrlAdapter extends RecyclerView.Adapter<UrlAdapter.ViewHolder> {
    public final UrlListener listener;
    public final OnUrlClickListener urlClickListener;
    /**
     * Public, and holds the list passed to setItems rather than a copy of it.
     */
    public List<UrlItem> items = new ArrayList<>();

    public UrlAdapter(UrlListener listener) {
        this.listener = listener;
        // A method reference, so urlClickListener.onUrlClick(item) calls
        // listener.onDownloadRequested(item).
        this.urlClickListener = listener::onDownloadRequested;
    }

    public final void setItems(List<UrlItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_url, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UrlItem urlItem = items.get(position);
        holder.url.setText(urlItem.getUrl());
        holder.itemView.setOnClickListener(new ActionClickListener(this, urlItem));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onDeleteRequested(urlItem);
            // Returning true consumes the long press, so the tap handler does not also run. The
            // deletion itself is left to the listener.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface UrlListener {
        void onDeleteRequested(UrlItem item);

        void onDownloadRequested(UrlItem item);
    }

    public interface OnUrlClickListener {
        void onUrlClick(UrlItem item);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView url;

        public ViewHolder(View itemView) {
            super(itemView);
            url = itemView.findViewById(R.id.tv_url);
        }
    }
}
