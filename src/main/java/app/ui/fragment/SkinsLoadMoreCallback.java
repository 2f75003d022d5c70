package app.ui.fragment;

import app.ui.scroll.EndlessScrollListener;

/**
 * The skins list's load-more callback: EndlessScrollListener reads the fragment's adapter and
 * count through it and asks the fragment for the next page.
 */
public class SkinsLoadMoreCallback implements EndlessScrollListener.LoadMoreCallback {

    public final SkinsFragment fragment;

    public SkinsLoadMoreCallback(SkinsFragment fragment) {
        this.fragment = fragment;
    }
}
