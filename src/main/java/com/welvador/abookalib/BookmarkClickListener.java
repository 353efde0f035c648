/*
 * Handles a click on the context menu's bookmark item. It hides the bookmark, memo, TOC, search
 * and menu layers and the menu itself, then calls the activity's showBookMark.
 */
package com.welvador.abookalib;

import android.view.View;

final class BookmarkClickListener implements View.OnClickListener {
    final ContextMenuLayout menu;

    BookmarkClickListener(ContextMenuLayout menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        menu.activity.bookMarkLayer.setVisibility(View.INVISIBLE);
        menu.activity.memoLayer.setVisibility(View.INVISIBLE);
        menu.activity.tocLayer.setVisibility(View.INVISIBLE);
        menu.activity.searchLayer.setVisibility(View.INVISIBLE);
        menu.activity.menuLayer.setVisibility(View.INVISIBLE);
        menu.setVisibility(View.INVISIBLE);
        menu.activity.showBookMark();
    }
}
