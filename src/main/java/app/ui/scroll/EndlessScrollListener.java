/*
 * Asks the skins fragment for more skins when scrolling nears the end of the list, using loading
 * and previousTotal so that at most one request is made each time the item count grows.
 */
package app.ui.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.SkinsLoadMoreCallback;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public LinearLayoutManager layoutManager;
    public LoadMoreCallback loadMoreCallback;
    public int previousTotal = 0;
    public boolean loading = true;
    public int visibleThreshold = 5;

    public EndlessScrollListener(LinearLayoutManager layoutManager, LoadMoreCallback loadMoreCallback) {
        this.layoutManager = layoutManager;
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // The first growth past previousTotal clears loading, so a new request is allowed only
        // after the count has grown since the last trigger.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Example: 21 items, 8 visible and first visible 9 give 21 - 8 = 13, which is at most 9 +
        // 5 = 14, so a load is considered.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // Close to the end of the list: load more unless everything is already loaded
            if (totalItemCount > 1) {
                // loadMoreCallback must be a SkinsLoadMoreCallback because it is cast here; no
                // load happens once the adapter holds as many skins as dbSize.
                if (((SkinsLoadMoreCallback)loadMoreCallback).fragment.adapter.getSkins().size() != ((SkinsLoadMoreCallback) loadMoreCallback).fragment.dbSize)
                ((SkinsLoadMoreCallback) loadMoreCallback).fragment.loadSkins();
            }

            // Set even when no load was made, so checks pause until the count grows past
            // previousTotal.
            loading = true;
        }
    }

    public interface LoadMoreCallback {

    }
}
