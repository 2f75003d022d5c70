package app.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.model.skin.Skin;
import app.model.skin.SkinActionListener;
import app.model.skin.SkinListener;

import java.util.ArrayList;
import java.util.List;

public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_RELOAD = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 4;

    public List<Object> items;
    public SkinListener selectionListener;
    public SkinActionListener actionListener;

    public boolean loading = false;
    public int viewMode;

    public SkinAdapter(List<Object> items, SkinListener selectionListener, SkinActionListener actionListener, int viewMode) {
        this.items = items;
        this.selectionListener = selectionListener;
        this.actionListener = actionListener;
        this.viewMode = viewMode;
    }

    @Override
    public int getItemViewType(int position) {
        // One extra position after the items shows the loading footer
        if (position == this.items.size())
            return VIEW_TYPE_LOADING;

        return this.items.get(position) instanceof Skin ? VIEW_TYPE_ITEM : VIEW_TYPE_RELOAD;
    }

    @Override
    public int getItemCount() {
        return this.items.size() + 1;
    }

    public List<Skin> getSelectedSkins() {
        List<Skin> skins = new ArrayList<>();

        for (Object object : this.items)
            if (object instanceof Skin)
                skins.add((Skin) object);

        return skins;
    }
}
