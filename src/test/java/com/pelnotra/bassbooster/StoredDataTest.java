/*
 * Checks data the app keeps outside the player: file sizes read for song info, the equalizer
 * preset database, and tag edits written back to the media store. Each test works on its own
 * store: a temp file, a PresetDatabase on the test application, or a one-song fake media store.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnotra.bassbooster.database.PresetDatabase;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.helpers.SongTagWriter;
import com.pelnotra.bassbooster.models.Preset;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;
import com.pelnotra.bassbooster.util.FileSizeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    /** A song file's size, as the song info shows it, is read without keeping the file open. */
    @Test
    public void fileSizesLeaveNoFileOpen() throws Exception {
        File file = File.createTempFile("song", ".mp3");
        file.deleteOnExit();
        // 1536 bytes, and 1536 / 1024 = 1.5, the value expected from getFileSize with argument 2.
        Files.write(file.toPath(), new byte[1536]);
        // Counts this process's open file descriptors through /proc/self/fd, so the check depends
        // on that directory existing.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            assertEquals(1.5, FileSizeUtil.getFileSize(file.getPath(), 2), 0);
        }
        // Fifty reads that each left a descriptor open would raise the count by about 50. The
        // bound of 25 leaves room for unrelated descriptors.
        assertTrue(new File("/proc/self/fd").list().length - open < 25);
    }

    @Test
    public void presetsAreSeededSavedRenamedAndDeleted() {
        PresetDatabase database = new PresetDatabase(RuntimeEnvironment.getApplication());
        // The database already holds built-in presets when created, so the count is above zero
        // before any insert.
        int builtIn = database.loadPresets().size();
        assertTrue(builtIn > 0);
        Preset preset = new Preset();
        preset.setName("Mine");
        preset.setValues(new int[]{100, -200, 300, 0, 500});
        int id = database.insertPreset(preset);
        assertTrue(id > 0);
        database.renamePreset(id, "Ours");
        List<Preset> presets = database.loadPresets();
        // The new preset is listed after the built-in ones, at index builtIn, and keeps its five
        // band values through the rename.
        assertEquals("Ours", presets.get(builtIn).getName());
        assertArrayEquals(new int[]{100, -200, 300, 0, 500}, presets.get(builtIn).getValues());
        database.deletePreset(id);
        assertEquals(builtIn, database.loadPresets().size());
    }

    @Test
    public void tagWriterChangesWhatTheLibraryReads() throws Exception {
        MediaStoreFixture.install(MediaStoreFixture.songs("/music/a.mp3\tAlpha\tAnn\tFirst\t60000\t1"));
        Context context = RuntimeEnvironment.getApplication();
        // The arguments run id, title, album, artist, path, as the check of "Omega Zed Last"
        // against title, artist and album shows.
        new SongTagWriter(context).updateSong(1, "Omega", "Last", "Zed", "/music/a.mp3");
        Song song = SongLoader.getAllSongs(context).get(0);
        assertEquals("Omega Zed Last", song.title + " " + song.artist + " " + song.album);
    }
}
