/*
 * A LoadingFragment page whose loadState passes its lyrics list to resolveState and whose
 * createContentView returns the contentView field; it takes FragmentCallback notifications, but
 * all three callback methods have empty bodies.
 */
package com.pelnotra.bassbooster.pages.behind;

import android.view.View;

import com.pelnotra.bassbooster.callbacks.FragmentCallback;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.lrc.LyricLine;
import com.pelnotra.bassbooster.pages.LoadingFragment;

import java.util.List;

public class LyricsFragment extends LoadingFragment implements FragmentCallback {

	private boolean loaded = false;
	private List<LyricLine> lyrics;

	private View contentView;

	@Override
	public View createContentView() {
		return contentView;

	}

	@Override
	public LoadingPage.PageState loadState() {

		return resolveState(lyrics);
	}

	Runnable placeholderTask = new Runnable() {
		@Override
		public void run() {
			
		}
	};


	@Override
	public void onMetaChanged() {}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onPlaylistChanged() {

	}

}
