/*
 * A LoadingFragment page: createContentView inflates R.layout.fragmentvr with the app context, and
 * loadState stores the text BlankTextProvider returns for index 0 and passes it to resolveState to
 * choose the page state.
 */
package com.pelnotra.bassbooster.pages.behind;

import android.view.View;

import com.pelnotra.bassbooster.R;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.pages.LoadingFragment;
import com.pelnotra.bassbooster.loaders.text.BlankTextProvider;
import com.pelnotra.bassbooster.util.AppUtils;

public class VrFragment extends LoadingFragment {
	
	
	View vrView;
	private String vrTitle = null;

	@Override
	public View createContentView() {
		vrView = View.inflate(AppUtils.getAppContext(), R.layout.fragmentvr, null);
		
		
		return vrView;
	}

	@Override
	public LoadingPage.PageState loadState() {
		vrTitle= new BlankTextProvider().getText(0);
		return resolveState(vrTitle);
	}
	
	
}
