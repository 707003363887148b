/*
 * Lists folder paths in a fast-scroll RecyclerView. Each row shows the last path segment as its
 * title, the full path, a fixed icon, and a song count. Each bind starts a SongCountTask to count
 * the folder's songs in the background. The count view's tag carries the folder string from bind
 * time, and the task writes its result only if the tag is still that same object. Tapping a row
 * opens folder detail. The menu button loads the folder's songs when clicked and opens a popup
 * built from their ids.
 */
package com.pelnotra.bassbooster.adapter;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.dataloaders.FolderRepository;
import com.pelnotra.bassbooster.library.FolderDetailFragment;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.FolderPopupMenu;
import com.pelnotra.bassbooster.util.ActivityFinder;
import com.pelnotra.bassbooster.util.MusicUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> implements FastScrollRecyclerView.SectionedAdapter, FastScrollRecyclerView.MeasurableAdapter {

    private List<String> folders;
    private AppCompatActivity activity;
    /**
     * Back stack entry name for folder detail transactions.
     */
    private final static String BACK_STACK_NAME = "d";

    public FolderAdapter(AppCompatActivity activity, List<String> folders) {
        this.folders = folders;
        this.activity = activity;
    }

    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = View.inflate(activity, R.layout.itemfolder_list, null);
        return new FolderViewHolder(view);
    }

    public void onBindViewHolder(FolderViewHolder folderViewHolder, int i) {
        bindFolder(folderViewHolder, i);
    }

    private void bindFolder(final FolderViewHolder holder, final int position) {
        final String folder = folders.get(position);
        // The count is queried off the main thread and written into this row's count view when the
        // query finishes, unless the row shows another folder by then.
        holder.songCountView.setTag(folder);
        // Every bind starts a new task, so fast scrolling can leave several queries running for
        // one row. Only the last one passes the tag check.
        new SongCountTask(holder.songCountView).execute(folder);

        String folderName = getFolderName(folder);

        holder.titleView.setText(folderName);
        holder.pathView.setText(folder);
        holder.artView.setImageResource(R.drawable.file_icon);

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The songs are queried on the UI thread at click time, using the folder captured
                // at bind time.
                List<Song> songs = FolderRepository.getSongs(activity, folder);
                long[] songIds = MusicUtils.getSongIds(songs);
                FolderPopupMenu folderPopupMenu = new FolderPopupMenu(activity, songIds);
                folderPopupMenu.showPopupWindow(holder.menuButton);
            }
        });
    }

    /**
     * The task takes a folder path, does not use its Integer progress type, and returns the songs
     * found in that folder.
     */
    private class SongCountTask extends AsyncTask<String, Integer, List<Song>> {

        private TextView countView;
        /**
         * Captured when the task is built and compared by reference in showCount.
         */
        private Object folder;

        public SongCountTask(TextView countView) {
            this.countView = countView;
            // The task must be built after bindFolder sets the tag, or it would capture the
            // previous folder.
            this.folder = countView.getTag();
        }

        protected List<Song> querySongs(String... paths) {
            // Only the first path argument is used.
            return FolderRepository.getSongs(activity, paths[0]);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Song> doInBackground(String... params) {
            return querySongs(params);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            showCount(songs);
        }

        protected void showCount(List<Song> songs) {
            // If the row was rebound to another folder, the tag now holds a different string
            // object and the result is dropped.
            if (countView.getTag() != folder) {
                return;
            }
            // Only counts above one take the plural label, so 0 and 1 both read as the singular.
            if (songs.size() > 1)
                countView.setText(songs.size() + " " + activity.getResources().getString(R.string.counttracks));
            else
                countView.setText(songs.size() + " " + activity.getResources().getString(R.string.counttrack));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public String getSectionName(int i) {
        if(folders == null || folders.size() == 0)
            return "";
        // The section letter comes from the folder's name, not from the full path.
        return Character.toString(getFolderName(folders.get(i)).charAt(0));
    }

    @Override
    public int getItemHeight(RecyclerView recyclerView, int i) {
        // Every row reports the same height, taken from a dimension resource.
        return recyclerView.getResources().getDimensionPixelSize(R.dimen.list_item_tall_height);
    }

    private String getFolderName(final String path) {
        // split removes trailing empty strings, so "/music/rock/" gives ["", "music", "rock"] and
        // the name "rock", the same as for "/music/rock".
        String[] temp = path.split("/");
        return temp[temp.length - 1];
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView artView;
        protected TextView titleView;
        protected TextView pathView;
        protected TextView songCountView;
        protected ImageView menuButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            artView = (ImageView) itemView.findViewById(R.id.folder_art);
            titleView = (TextView) itemView.findViewById(R.id.folder_title);
            pathView = (TextView) itemView.findViewById(R.id.folder_path);
            songCountView = (TextView) itemView.findViewById(R.id.folder_songcount);
            menuButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The path and name come from the row's position at click time. The fragment manager
            // comes from ActivityFinder's current activity.
            FolderDetailFragment folderDetailFragment = FolderDetailFragment.newInstance(folders.get(getAdapterPosition()), getFolderName(folders.get(getAdapterPosition())));
            ((AppCompatActivity) ActivityFinder.getCurrentActivity())
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_fragment, folderDetailFragment)
                    .addToBackStack(BACK_STACK_NAME)
                    .commitAllowingStateLoss();
        }
    }

}
