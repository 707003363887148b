/*
 * Fills six text fields from the Song given to the constructor when the dialog is first created.
 * Both buttons route through this class's own onClick to a listener that may be set later. The
 * dialog never dismisses itself, and with no listener the buttons do nothing.
 */
package com.pelnotra.bassbooster.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.util.FileSizeUtil;
import com.pelnotra.bassbooster.util.MusicUtils;

/**
 * Shows a song's title, artist, album, length, file and size, with Edit and Close buttons that
 * the listener answers.
 */
public class SongInfoDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private Song song;
    private SongInfoDialogListener listener;

    public SongInfoDialog(Activity activity, Song song) {
        super(activity);
        this.activity = activity;
        this.song = song;
    }

    public void setListener(SongInfoDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below need this layout set first. song.duration is divided by 1000 before
        // formatting, so 60000 is passed as 60. The size line puts FileSizeUtil's result into the
        // song_size string.
        setContentView(R.layout.dialog_song_info);
        ((TextView) findViewById(R.id.info_title)).setText(song.title);
        ((TextView) findViewById(R.id.info_artist)).setText(song.artist);
        ((TextView) findViewById(R.id.info_album)).setText(song.album);
        ((TextView) findViewById(R.id.info_duration)).setText(MusicUtils.formatDuration(activity, song.duration / 1000));
        ((TextView) findViewById(R.id.info_path)).setText(song.path);
        ((TextView) findViewById(R.id.info_size)).setText(activity.getString(R.string.song_size, FileSizeUtil.getFileSize(song.path, 3)));
        findViewById(R.id.info_edit).setOnClickListener(this);
        findViewById(R.id.info_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Any click not on info_edit counts as Close. Only the two buttons are registered, so in
        // practice this branch sees only info_close.
        if (v.getId() == R.id.info_edit) {
            listener.onEdit();
        } else {
            listener.onClose();
        }
    }

    public interface SongInfoDialogListener {
        void onEdit();

        void onClose();
    }
}
