/*
 * Fills a form from the song's current title, album and artist, and tells an EditSongListener
 * which button was pressed. Neither button closes the dialog here, so closing is up to the
 * listener.
 */
package com.pelnotra.bassbooster.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.models.Song;

/**
 * Edits a song's title, album and artist; Save hands the typed values to the listener, which
 * checks and writes them.
 */
public class EditSongDialog extends Dialog implements View.OnClickListener {

    private Song song;
    private EditSongListener listener;
    private EditText titleEdit;
    private EditText albumEdit;
    private EditText artistEdit;

    public EditSongDialog(Activity activity, Song song) {
        super(activity);
        // The song is read in onCreate, which runs when the dialog is first shown, so it must be
        // given here.
        this.song = song;
    }

    public void setListener(EditSongListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_song);
        titleEdit = (EditText) findViewById(R.id.edit_title);
        albumEdit = (EditText) findViewById(R.id.edit_album);
        artistEdit = (EditText) findViewById(R.id.edit_artist);
        // A null field shows as an empty box, and the listener then gets "" for it, not null.
        titleEdit.setText(song.title);
        albumEdit.setText(song.album);
        artistEdit.setText(song.artist);
        findViewById(R.id.edit_save).setOnClickListener(this);
        findViewById(R.id.edit_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener the buttons do nothing, and they do not close the dialog either.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.edit_save) {
            listener.onSave(song, titleEdit.getText().toString(), albumEdit.getText().toString(), artistEdit.getText().toString());
        } else {
            listener.onCancel();
        }
    }

    public interface EditSongListener {
        void onSave(Song song, String title, String album, String artist);

        void onCancel();
    }
}
