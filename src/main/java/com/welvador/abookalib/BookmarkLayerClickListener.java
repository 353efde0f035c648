package com.welvador.abookalib;

import android.view.View;

/**
 * Leaves edit mode. Checks are cleared and editMode is set false before hideCheckboxes runs.
 */
final class BookmarkLayerClickListener implements View.OnClickListener {
    final InnEpubViewer_Layer_BookMark_FrameLayout layer;

    BookmarkLayerClickListener(final InnEpubViewer_Layer_BookMark_FrameLayout layer) {
        this.layer = layer;
    }

    @Override
    public final void onClick(final View view) {
        layer.clearChecks();
        layer.editMode = false;
        InnEpubViewer_Layer_BookMark_FrameLayout.hideCheckboxes(this.layer);
        layer.resetEditMode();
    }
}
