package com.pelnotra.bassbooster.loaders.lists;

import com.pelnotra.bassbooster.dataloaders.FolderRepository;
import com.pelnotra.bassbooster.util.AppUtils;

import java.util.List;

/**
 * Loads the paths of the folders that hold music.
 */
public class FolderListLoader {

    public FolderListLoader() {
    }

    /**
     * The mode argument does not affect the result.
     */
    public List<String> loadFolders(int mode) {
        return FolderRepository.getAll(AppUtils.getAppContext());
    }
}
