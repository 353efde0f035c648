package org.bridalor.android.ui.dailog;

import android.content.Context;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

/**
 * Search word input for the library catalogue and the bookshelf, on its own layout. OK or the enter
 * key hands the word to listener.search.
 */
public class SearchDialog extends LibrarySearchDialog{
	public SearchDialog(Context context, ReturnEventListener returnEventListener){
		super(context, returnEventListener, R.layout.search_dialog);
	}
}
