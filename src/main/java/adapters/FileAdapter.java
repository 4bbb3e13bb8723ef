/*
 * Shows one folder's entries in a RecyclerView and tells the owner which entry was tapped.
 * setFolder loads and sorts the folder's children, then redraws. Binding picks a folder or file
 * icon and attaches an ActionClickListener built from this adapter and the entry.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallero.tivivv.R;

import app.player.ActionClickListener;

import java.io.File;
import java.util.Arrays;

/** FileAcivity's rows: the folders and files of one folder, each passed to fileClickListener on a tap. */
public final class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    /**
     * Public and not final, so the receiver of taps can be swapped after construction.
     */
    public OnFileClickListener fileClickListener;
    public File[] files = new File[0];

    public FileAdapter(OnFileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
    }

    // listFiles gives null for a folder that cannot be read, which shows as an empty list.
    public final void setFolder(File folder) {
        File[] list = folder.listFiles();
        files = list == null ? new File[0] : list;
        // File.compareTo orders by path name, so folders and files are mixed by name and letter
        // case counts. On Android "Movies" sorts before "music".
        Arrays.sort(files);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = files[position];
        // isDirectory is checked at bind time, and it is false for an entry deleted since
        // setFolder, so such an entry gets the file icon.
        holder.icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
        holder.name.setText(file.getName());
        holder.itemView.setOnClickListener(new ActionClickListener(this, file));
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    public interface OnFileClickListener {
        void onFileClick(File file);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_file);
            name = itemView.findViewById(R.id.tv_file_name);
        }
    }
}
