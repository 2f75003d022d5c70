/*
 * Forwards a long press to SkinViewHolder.onSelectAllClicked with the adapter's item list and
 * always reports the long click as consumed.
 */
package app.ui.adapter.holder;

import android.view.View;

import app.model.skin.SkinListener;

import java.util.List;

public final class SkinLongClickListener implements View.OnLongClickListener {
    private final SkinListener selectionListener;
    /**
     * Holds placeholders as well as skins.
     */
    private final List items;

    public SkinLongClickListener(SkinListener selectionListener, List items) {
        this.selectionListener = selectionListener;
        this.items = items;
    }

    @Override
    public final boolean onLongClick(View view) {
        return SkinViewHolder.onSelectAllClicked(this.selectionListener, this.items, view);
    }
}
