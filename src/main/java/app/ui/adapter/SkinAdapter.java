/*
 * Feeds a RecyclerView from a mixed list: Skin objects become cards, any other object becomes an
 * empty placeholder view, and one extra position past the end is a loading footer. Binding wires
 * each card's checkbox, click, long-click and button events to the selection and action listeners.
 * The loading flag decides whether the footer's progress bar shows.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.skin.Skin;
import app.model.skin.SkinActionListener;
import app.model.skin.SkinListener;
import app.ui.adapter.holder.ProgressViewHolder;
import app.ui.adapter.holder.SkinLongClickListener;
import app.ui.adapter.holder.SkinViewHolder;

import com.bumptech.glide.Glide;
import com.capes.skins.horror.anime.girl.R;

import java.util.ArrayList;
import java.util.List;

public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_RELOAD = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 4;

    /**
     * The caller's list itself, which may hold non-Skin entries; the long-click listener receives
     * the same instance.
     */
    public List<Object> items;
    public SkinListener selectionListener;
    public SkinActionListener actionListener;

    /**
     * Read only when the footer is bound, so a change shows once that position is rebound.
     */
    public boolean loading = false;
    public int viewMode;

    public SkinAdapter(List<Object> items, SkinListener selectionListener, SkinActionListener actionListener, int viewMode) {
        this.items = items;
        this.selectionListener = selectionListener;
        this.actionListener = actionListener;
        this.viewMode = viewMode;
    }

    /**
     * Example: items [Skin, Skin, other] give types 1, 1 and 0, the footer at position 3 gives 4,
     * and getItemCount returns 4.
     */
    @Override
    public int getItemViewType(int position) {
        // One extra position after the items shows the loading footer
        if (position == this.items.size())
            return VIEW_TYPE_LOADING;

        return this.items.get(position) instanceof Skin ? VIEW_TYPE_ITEM : VIEW_TYPE_RELOAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_ITEM)
            return new SkinViewHolder(inflater.inflate(R.layout.item_skin, parent, false));
        if (viewType == VIEW_TYPE_LOADING)
            return new ProgressViewHolder(inflater.inflate(R.layout.item_progress, parent, false));
        // Non-Skin entries get a bare View, so they show nothing and onBindViewHolder skips them.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            return;
        }
        if (!(holder instanceof SkinViewHolder))
            return;
        SkinViewHolder skinHolder = (SkinViewHolder) holder;
        Skin skin = (Skin) this.items.get(position);

        Glide.with(skinHolder.skinImage.getContext()).load(skin.getImage()).into(skinHolder.skinImage);
        skinHolder.titleText.setText(skin.getTitle());
        skinHolder.descriptionText.setText(skin.getText());
        skinHolder.favoriteImage.setVisibility(skin.isFavorite() ? View.VISIBLE : View.GONE);

        // The checkbox shows while the skin is selectable; the card colour follows its state.
        skinHolder.checkBox.setOnCheckedChangeListener(null);
        skinHolder.checkBox.setVisibility(skin.isSelectable() ? View.VISIBLE : View.GONE);
        // The old listener was removed just before, so this setChecked on a recycled holder cannot
        // fire a listener bound to another skin.
        skinHolder.checkBox.setChecked(skin.isSelected());
        // Called by hand to paint the card and report the current state, so selectionListener
        // hears onSkinChecked on every bind, not only on user taps.
        skinHolder.onCheckedChanged(selectionListener, skin, skinHolder.checkBox, skin.isSelected());
        skinHolder.checkBox.setOnCheckedChangeListener((button, checked) ->
                skinHolder.onCheckedChanged(selectionListener, skin, button, checked));

        // The click reports the position this holder was bound at.
        skinHolder.itemView.setOnClickListener(view ->
                SkinViewHolder.onPositionClicked(selectionListener, skin, position, view));
        // A long press passes the whole items list, placeholders included, to onSelectAll.
        skinHolder.itemView.setOnLongClickListener(new SkinLongClickListener(selectionListener, this.items));
        skinHolder.installButton.setOnClickListener(view ->
                SkinViewHolder.onInstallClicked(actionListener, skin, view));
        skinHolder.downloadButton.setOnClickListener(view ->
                SkinViewHolder.onDownloadClicked(actionListener, skin, view));
        skinHolder.shareButton.setOnClickListener(view ->
                SkinViewHolder.onShareClicked(actionListener, skin, view));
    }

    @Override
    public int getItemCount() {
        // Always one more than items, even when items is empty, so the footer position always
        // exists.
        return this.items.size() + 1;
    }

    /**
     * Builds a new list on each call, keeping Skin entries in order and dropping the rest;
     * EndlessScrollListener compares its size with the fragment's dbSize.
     */
    public List<Skin> getSkins() {
        List<Skin> skins = new ArrayList<>();

        for (Object object : this.items)
            if (object instanceof Skin)
                skins.add((Skin) object);

        return skins;
    }
}
