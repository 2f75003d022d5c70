/*
 * Shows a vertically scrolling, paged list of skins backed by skinList, which lives from onCreate
 * and so outlasts view recreation. loadSkins fetches a page and onSkinsLoaded appends it, while an
 * EndlessScrollListener drives further loads through loadMoreListener. Download, install and share
 * pass the same gates in order: internet, subscription (else BillingActivity opens), then storage
 * permission. A blocked action is parked in pendingAction and pendingSkin and replayed in
 * onRequestPermissionsResult. SkinActivity and BillingActivity both return under request code 40,
 * where favorite and subscription state are refreshed.
 */
package app.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;
import app.model.skin.Skin;
import app.model.skin.SkinActionListener;
import app.model.skin.SkinListener;
import app.ui.adapter.SkinAdapter;
import app.ui.scroll.EndlessScrollListener;
import skin.db.task.LoadSkinsPageTask;
import skin.db.task.LoadSkinsTask;

import androidx.recyclerview.widget.SimpleItemAnimator;

import common.utils.MessageUtils;

import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.activity.BillingActivity;
import com.quasaza.gokuno.majuos.activity.SkinActivity;

import java.util.ArrayList;
import java.util.List;

public class SkinsFragment extends Fragment {

    /**
     * Created in onViewCreated and read by the options menu, every skin action and
     * onActivityResult; its connection is ended in onDestroy.
     */
    public BillingManager premiumHelper;
    public SkinAdapter adapter;
    /**
     * Declared as a list of Object and handed to SkinAdapter; onActivityResult casts entries back
     * to Skin.
     */
    public ArrayList<Object> skinList;
    public ProgressBar progressBar;
    public LinearLayoutManager layoutManager;
    /**
     * Null until the first onPause stores the layout manager state.
     */
    public Parcelable listState;
    public FrameLayout rootLayout;
    // Action to resume once the storage permissions are granted (1, 2 or 3)
    public int pendingAction;
    /**
     * Overwritten together with pendingAction by each blocked action, so only the latest request
     * is replayed.
     */
    public Skin pendingSkin;
    /**
     * Kept so onActivityResult can hide the premium item after the menu was built.
     */
    public Menu optionsMenu;
    /**
     * Read from the activity intent with default 0. With 0, the check in onSkinsLoaded is true
     * after the first page, so the loading footer turns off at once.
     */
    public int dbSize;


    /**
     * A click opens SkinActivity with the skin and its adapter position; check and select-all
     * events do nothing here.
     */
    public SkinListener skinListener = new SkinListener() {
        @Override
        public void onSkinClicked(Skin skin, int position) {
            startSkinActivity(skin, position);
        }

        @Override
        public void onSkinChecked(Skin skin, boolean action) { }

        @Override
        public void onSelectAll(List<Skin> skinsPage) { }
    };

    /**
     * The three actions differ only in the MessageUtils call and the code stored when permission
     * is missing: install 1, download 2, share 3.
     */
    public SkinActionListener skinActionListener = new SkinActionListener() {
        @Override
        public void onDownload(Skin skin) {

            if(getActivity() == null) return;

            if (!MessageUtils.hasInternetConnection(getActivity())) {
                MessageUtils.showSnackbar(getActivity(), rootLayout, getResources().getString(R.string.not_internet_connection));

            } else {

                // Non-subscribers are sent to billing and the action is dropped, not queued.
                if(!premiumHelper.isSubscribed()) {

                    openBilling();

                } else {

                    // When this returns false, the permission request has already been started, so
                    // the skin is parked for onRequestPermissionsResult.
                    if(checkStoragePermission()) {

                        MessageUtils.downloadSkin(getActivity(), skin, rootLayout);

                    } else {

                        pendingAction = 2;
                        pendingSkin = skin;

                    }

                }

            }

        }

        @Override
        @SuppressLint("NewApi")
        public void onInstall(Skin skin) {

            if(getActivity() == null) return;

            if (!MessageUtils.hasInternetConnection(getActivity())) {
                MessageUtils.showSnackbar(getActivity(), rootLayout, getResources().getString(R.string.not_internet_connection));

            } else {

                if(!premiumHelper.isSubscribed()) {

                    openBilling();

                } else {

                    if(checkStoragePermission()) {

                        MessageUtils.installSkin(getActivity(), skin, rootLayout);

                    } else {

                        pendingAction = 1;
                        pendingSkin = skin;

                    }

                }

            }

        }

        @Override
        public void onShare(Skin skin) {

            if(getActivity() == null) return;

            if (!MessageUtils.hasInternetConnection(getActivity())) {
                MessageUtils.showSnackbar(getActivity(), rootLayout, getResources().getString(R.string.not_internet_connection));

            } else {

                if(!premiumHelper.isSubscribed()) {

                    openBilling();

                } else {

                    if(checkStoragePermission()) {

                        MessageUtils.shareSkin(getActivity(), skin);

                    } else {

                        pendingAction = 3;
                        pendingSkin = skin;

                    }

                }

            }

        }
    };

    /**
     * Passed to each EndlessScrollListener created in onViewCreated.
     */
    public EndlessScrollListener.LoadMoreCallback loadMoreListener = new SkinsLoadMoreCallback(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Creating the list here rather than per view keeps loaded skins across view recreation,
        // which the size check in onViewCreated depends on.
        skinList = new ArrayList<>();
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skins, container, false);
    }

    @Override
    @SuppressLint("NewApi")
    public void onViewCreated(View view, Bundle savedInstanceState) {

        progressBar = view.findViewById(R.id.progress_init_fragment_skins);

        dbSize = getActivity().getIntent().getIntExtra("skinsbi.intent.key.size.db", 0);

        premiumHelper = new BillingManager(getActivity());

        rootLayout = view.findViewById(R.id.layout_fragment_skin);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_skin);
        // The cast requires the RecyclerView's animator to be a SimpleItemAnimator. Turning off
        // change animations makes the notify calls redraw rows without a cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new SkinAdapter(skinList, skinListener, skinActionListener, 0);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, loadMoreListener));
        recyclerView.setLayoutManager(layoutManager);

        // An empty list means first creation, so the spinner shows and page one is fetched.
        // Otherwise the view is rebuilt over kept skins, and only favorite flags are re-read.
        if(skinList.size() == 0) {

            progressBar.setVisibility(View.VISIBLE);
            loadSkins();

        } else {

            new LoadSkinsTask(getActivity(), skinsFavoritesList -> {

                // Flags are copied by index, so row i takes the flag of task result i. The size
                // check skips results past the adapter's end: with 40 results and 20 shown, only
                // 20 are copied.
                for(int i = 0; i < skinsFavoritesList.size(); i++)
                    if(adapter.getSkins().size() > i) {

                        boolean favorite = skinsFavoritesList.get(i).isFavorite();
                        adapter.getSkins().get(i).setFavorite(favorite);

                    }

                adapter.notifyDataSetChanged();

            }).execute();

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Scroll state is saved in onPause() and restored in onResume().
        listState = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        layoutManager.onRestoreInstanceState(listState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onViewCreated has run.
        if(premiumHelper != null) premiumHelper.endConnection();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_skins_fragment, menu);
        optionsMenu = menu;

        // Menu index 0 is shown only to non-subscribers; onActivityResult hides the same index
        // once subscribed.
        if(premiumHelper.isSubscribed())
            menu.getItem(0).setVisible(false);
        else
            menu.getItem(0).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.item_menu_premium) {
            if (!premiumHelper.isSubscribed())
                openBilling();
        }
        // Returning false lets normal menu processing continue even after the premium item is
        // handled.
        return false;
    }

    /**
     * With 40 skins already shown, the call asks for 20 starting at offset 40, and the result
     * comes back through onSkinsLoaded.
     */
    public final void loadSkins() {

        // Requests 20 skins, offset by the adapter's current skin count.
        new LoadSkinsPageTask(getActivity(), this::onSkinsLoaded).execute(20, adapter.getSkins().size());

    }

    public final void onSkinsLoaded(ArrayList<Skin> skins) {

        skinList.addAll(skins);
        // Example with dbSize 50: pages of 20 raise the shown count to 20, 40 and then 60, and
        // only at 60 does the check below turn the footer off.
        progressBar.setVisibility(View.INVISIBLE);

        // The footer spins while fewer than dbSize skins are shown; EndlessScrollListener asks for
        // the next page when the user scrolls near the end.
        if (adapter.getSkins().size() >= dbSize) {
            adapter.loading = false;
        } else {
            adapter.loading = true;
        }


        adapter.notifyDataSetChanged();
    }

    public final void startSkinActivity(Skin skin, int position) {

        // Position and favorite are sent under the same keys that onActivityResult reads back to
        // update a single row.
        Intent i = new Intent(getActivity(), SkinActivity.class);
        i.putExtra("activity.model.skin", skin);
        i.putExtra("com.jworld.ib.skinsbi.utils.skin.position", position);
        i.putExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", skin.isFavorite());
        // Request code 40 is shared with openBilling, so both returns reach the same branch of
        // onActivityResult.
        startActivityForResult(i,40);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {

                // A result without the position extra falls back to 0 and updates the first row.
                int position = data.getIntExtra("com.jworld.ib.skinsbi.utils.skin.position", 0);
                boolean favorite = data.getBooleanExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", false);
                if(getActivity() != null) {

                    ((Skin) adapter.items.get(position)).setFavorite(favorite);
                    adapter.notifyItemRangeChanged(position, 1);

                }

            }

            // This is checked for any result code: when subscribed, all rows redraw and the
            // premium menu item is hidden.
            if(premiumHelper.isSubscribed()) {
                adapter.notifyDataSetChanged();
                optionsMenu.getItem(0).setVisible(false);
            }

        }
    }

    public final void openBilling() {
        Intent i = new Intent(getActivity(), BillingActivity.class);
        i.putExtra("skinsbi.intent.key.splash.start", false);
        startActivityForResult(i, 40);
    }


    public final boolean checkStoragePermission() {

        // Below API 23, storage permissions are granted at install time, so no runtime check is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both write and read must be granted. If either is missing, both are requested under
            // code 230 and the caller parks its action.
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Log.v("SkinsFragment", "Permission is granted");
                return true;

            } else {

                Log.v("SkinsFragment", "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 230);
                return false;

            }

        } else {

            Log.v("SkinsFragment", "Permission is granted");
            return true;

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant counts only when the first two results are both granted, matching the two
        // permissions requested together.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            Log.v("SkinsFragment","Permission: " + permissions[0] + "was " + grantResults[0]);
            // Any pendingAction other than 1, 2 or 3, including the initial 0, runs nothing.
            switch (pendingAction) {

                case 1:
                    MessageUtils.installSkin(getActivity(), pendingSkin, rootLayout);
                    break;

                case 2:
                    MessageUtils.downloadSkin(getActivity(), pendingSkin, rootLayout);
                    break;

                case 3:
                    MessageUtils.shareSkin(getActivity(), pendingSkin);
                    break;

            }

        }
    }

}
