/*
 * Shows the skins marked favorite in a vertical RecyclerView and lets the user open, install,
 * download, share or remove them. onViewCreated builds the list, adapter and billing manager, then
 * starts LoadSkinsTask; its listener keeps only favorite rows and reapplies the scroll state saved
 * in onPause. Each skin action goes through three gates in order: an internet connection, then a
 * subscription (otherwise the billing screen opens), then storage permission, whose result replays
 * the stored action. The options menu and the host's SelectionController drive a selection mode in
 * which the user marks skins and removes them from favorites through UpdateFavoritesTask. Tapping
 * a row opens SkinActivity for a result, and that result drops the row if the skin is no longer a
 * favorite.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SkinAdapter;
import app.billing.BillingManager;
import skin.db.task.LoadSkinsTask;
import skin.db.task.UpdateFavoritesTask;
import app.model.skin.Skin;
import app.model.skin.SkinActionListener;
import app.model.skin.SkinListener;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.activity.BillingActivity;
import com.quasaza.gokuno.majuos.activity.SkinActivity;

import common.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    // favorite skins shown in the list
    public ArrayList<Object> skins;
    /**
     * Created in onViewCreated over the skins list; the listeners and menu handlers act on the
     * rows returned by adapter.getSkins().
     */
    public SkinAdapter adapter;
    /**
     * Consulted before every install, download and share; its connection is ended in onDestroy.
     */
    public BillingManager billing;

    /**
     * Anchor view for every snackbar this fragment shows.
     */
    public LinearLayout layout;
    /**
     * The skin whose action waits for the permission result; each new blocked request overwrites
     * it.
     */
    public Skin pendingSkin;

    /**
     * 1 is install, 2 is download, 3 is share. It is kept with pendingSkin while the
     * permission request is open and replayed once both permissions are granted.
     */
    public int pendingAction;

    /**
     * Written in onPause and read by loadListener after the next load.
     */
    public Parcelable layoutState;
    public LinearLayoutManager layoutManager;

    /**
     * Assigned from outside this class, and must be set before updateMenu or handleBackPress runs,
     * since both call it.
     */
    public SelectionController selectionController;
    /**
     * Set in onCreateOptionsMenu; updateMenu reads its first three items by position, so it must
     * be non-null first.
     */
    public Menu menu;

    // skinSelectionListener callback
    public SkinListener skinSelectionListener = new SkinListener() {

        @Override
        public void onSkinClicked(Skin skin, int position) {
            // Taps are ignored while a row is selectable or already selected, so in selection mode
            // a tap never opens the detail screen.
            if (!skin.isSelectable() && !skin.isSelected()) {
                // Set before launching so the favorite extra sent to SkinActivity starts as true.
                skin.setFavorite(true);
                launchSkin(skin, position);
            }
        }

        @Override
        public void onSkinChecked(Skin skin, boolean selected) {
            // Only the model changes here; the delete action later reads isSelected on each skin.
            skin.setSelected(selected);
        }

        @Override
        public void onSelectAll(List<Skin> skins) {
            // Every row the adapter holds becomes selectable, the selection menu items appear, and
            // the list is redrawn.
            setAllSelectable(adapter.getSkins(), true);
            updateMenu(true);
            adapter.notifyDataSetChanged();
        }
    };

    // skin action buttons callback
    public SkinActionListener skinActionListener = new SkinActionListener() {

        @Override
        public void onDownload(Skin skin) {
            // Returns early when the fragment is detached, because the MessageUtils calls and
            // getResources below need the activity.
            if (getActivity() == null) return;

            if (!MessageUtils.hasInternetConnection(getActivity())) {
                MessageUtils.showSnackbar(
                        getActivity(), layout, getResources().getString(
                                R.string.not_internet_connection
                        )
                );
            } else {
                // An unsubscribed user is sent to billing before any permission is requested.
                if (!billing.isSubscribed()) {
                    openBilling();
                } else {
                    // When hasStoragePermission returns false it has already started the system
                    // request, so storing the action here is all that is needed for the replay.
                    if (hasStoragePermission()) {
                        MessageUtils.downloadSkin(getActivity(), skin, layout);
                    } else {
                        // Replayed as downloadSkin once both permissions are granted.
                        pendingAction = 2;
                        pendingSkin = skin;
                    }
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onInstall(Skin skin) {
            if (getActivity() == null) return;

            if (!MessageUtils.hasInternetConnection(getActivity())) {
                MessageUtils.showSnackbar(
                        getActivity(), layout, getResources().getString(
                                R.string.not_internet_connection
                        )
                );
            } else {
                if (!billing.isSubscribed()) {
                    openBilling();
                } else {
                    if (hasStoragePermission()) {
                        MessageUtils.installSkin(getActivity(), skin, layout);
                    } else {
                        // Replayed as installSkin once both permissions are granted.
                        pendingAction = 1;
                        pendingSkin = skin;
                    }
                }
            }
        }

        @Override
        public void onShare(Skin skin) {
            if (getActivity() == null) return;

            if (!MessageUtils.hasInternetConnection(getActivity())) {
                MessageUtils.showSnackbar(
                        getActivity(), layout, getResources().getString(
                                R.string.not_internet_connection
                        )
                );
            } else {
                if (!billing.isSubscribed()) {
                    openBilling();
                } else {
                    if (hasStoragePermission()) {
                        MessageUtils.shareSkin(getActivity(), skin);
                    } else {
                        // Replayed as shareSkin once both permissions are granted.
                        pendingAction = 3;
                        pendingSkin = skin;
                    }
                }
            }
        }
    };


    // loadListener callback
    public LoadSkinsTask.OnSkinsLoadedListener loadListener = new LoadSkinsTask.OnSkinsLoadedListener() {

        @Override
        public void onSkinsLoaded(ArrayList<Skin> skins) {
            // LoadSkinsTask returns every row, so filtering happens here: a skin is kept only if
            // isFavorite is true.
            ArrayList<Skin> favorites = new ArrayList<>();
            for (Skin skin : skins) {
                if (skin.isFavorite()) favorites.add(skin);
            }
            // Appends without clearing; rows are not doubled because onViewCreated creates a new,
            // empty skins list before each load.
            FavoritesFragment.this.skins.addAll(favorites);
            adapter.notifyDataSetChanged();
            // Applies the scroll state saved in onPause() once the items exist. Before the first save,
            // layoutState is null.
            layoutManager.onRestoreInstanceState(layoutState);
        }
    };


    // fragment core interface methods

    @Override
    public void onPause() {
        super.onPause();
        // Saving here and restoring after the next load keeps the scroll position when the view is
        // rebuilt.
        layoutState = layoutManager.onSaveInstanceState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new list on each view creation; the adapter below is built over it and loadListener
        // fills it.
        skins = new ArrayList<>();
        // One BillingManager per created view; onDestroy ends its connection.
        billing = new BillingManager(getActivity());
        layout = view.findViewById(R.id.layout_fragment_favorite);

        // setting up RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_favorites);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SkinAdapter(
                skins, skinSelectionListener, skinActionListener, 2);
        recyclerView.setAdapter(adapter);

        // getting saved skins
        new LoadSkinsTask(getActivity(), loadListener).execute();
    }

    // activity result callback
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // launchSkin and openBilling both use request code 40, so an OK result from either screen
        // lands here; because the favorite extra defaults to true, a result without it removes
        // nothing.
        if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {
                // Example: launchSkin(skin, 3) sends position 3; if SkinActivity returns favorite
                // false, skins.remove(3) drops that row. A missing position extra gives 0.
                int position = data.getIntExtra("com.jworld.ib.skinsbi.utils.skin.position", 0);
                boolean isFavorite = data.getBooleanExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", true);
                // dropping the skin once it is no longer a favorite
                if (getActivity() != null && !isFavorite) {
                    skins.remove(position);
                    // Only the removed row goes; the rows after it move up.
                    adapter.notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * If any row is selectable, back leaves selection mode by clearing selected and selectable on
     * every row and restoring the normal menu; otherwise the host handles back through
     * onBackRequested.
     */
    public void handleBackPress() {

        boolean unSelectable = true;
        for (Skin skin : adapter.getSkins()) {
            if (skin.isSelectable()) {
                unSelectable = false;
                break;
            }
        }

        if (!unSelectable) {
            for (Skin skin : adapter.getSkins()) {
                skin.setSelected(false);
                skin.setSelectable(false);
            }
            adapter.notifyDataSetChanged();
            updateMenu(false);
        } else {
            selectionController.onBackRequested();
        }
    }
    /**
     * Returns true below API 23 or when both write and read storage are granted; otherwise it asks
     * for both with request code 230 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public final boolean hasStoragePermission() {
        // runtime permissions exist from Android M on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && getActivity().checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                String[] permission = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permission, 230);
                return false;
            }
        } else return true;
    }

    // callback to result of system permission request
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Index 0 is write and index 1 is read, following the request order in
        // hasStoragePermission; both must be granted. A pendingAction of 0, its initial value,
        // matches no case and runs nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // handling UI action after permission allowed
            switch (pendingAction) {

                case 1:
                    MessageUtils.installSkin(getActivity(), pendingSkin, layout);
                    break;
                case 2:
                    MessageUtils.downloadSkin(getActivity(), pendingSkin, layout);
                    break;
                case 3:
                    MessageUtils.shareSkin(getActivity(), pendingSkin);
                    break;
            }
        }
    }

    /**
     * Sends the skin, its list position and its favorite flag; onActivityResult uses the position
     * to remove the row when the flag comes back false.
     */
    public final void launchSkin(Skin skin, int position) {
        Intent intent = new Intent(getActivity(), SkinActivity.class);
        intent.putExtra("activity.model.skin", skin);
        intent.putExtra("com.jworld.ib.skinsbi.utils.skin.position", position);
        intent.putExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", skin.isFavorite());
        startActivityForResult(intent, 40);
    }

    /**
     * Uses request code 40 as launchSkin does, so its result passes through the same branch of
     * onActivityResult.
     */
    public final void openBilling() {
        Intent intent = new Intent(getActivity(), BillingActivity.class);
        intent.putExtra("skinsbi.intent.key.splash.start", false);
        startActivityForResult(intent, 40);
    }

    /**
     * Changes only the selectable flag, leaving selected as it is; the caller must notify the
     * adapter.
     */
    public final void setAllSelectable(List<Skin> skins, boolean selectable) {
        for (Skin skin : skins) skin.setSelectable(selectable);
    }

    /**
     * Works by menu position: item 0 is visible outside selection mode, items 1 and 2 only inside
     * it, and the host is told the new mode.
     */
    public final void updateMenu(boolean selected) {
        menu.getItem(0).setVisible(!selected);
        menu.getItem(1).setVisible(selected);
        menu.getItem(2).setVisible(selected);
        selectionController.setSelectionMode(selected);
    }


    // option menu callbacks

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorite_fragment, menu);
        this.menu = menu;
        // The menu always starts outside selection mode.
        updateMenu(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.item_delete:

                // A delete needs at least one selected skin; with none selected, only a snackbar
                // is shown.
                boolean noneSelected = true;
                for (Skin skin : adapter.getSkins()) {
                    if (skin.isSelected()) {
                        noneSelected = false;
                        break;
                    }
                }
                if (!noneSelected) {
                    // The task reads isSelected on its background thread; setAllSelectable below
                    // clears only selectable, so the selected flags the task depends on are still
                    // set when it runs. Passing false clears the favorite flag.
                    new UpdateFavoritesTask(
                            getActivity(), adapter.getSkins(), new UpdateFavoritesTask.OnFavoritesUpdatedListener() {

                        @Override
                        public void onFavoritesUpdated(ArrayList<Skin> updatedSkins) {
                            // The task returns the same Skin objects it changed, so removeAll
                            // matches them and drops exactly the removed favorites.
                            skins.removeAll(updatedSkins);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    ).execute(false);

                    // Selection mode ends and the snackbar appears at once, before the background
                    // update has finished.
                    setAllSelectable(adapter.getSkins(), false);
                    updateMenu(false);

                    adapter.notifyDataSetChanged();
                    MessageUtils.showSnackbar(
                            getActivity(), layout, getResources().getString(
                                    R.string.removed_from_favorites
                            )
                    );

                } else {
                    MessageUtils.showSnackbar(
                            getActivity(), layout, getActivity().getString(
                                    R.string.no_selections)
                    );
                }
                break;

            case R.id.item_select_all:
                // Marks every row selected without changing selectable or the menu.
                for (Skin skin : adapter.getSkins())
                    skin.setSelected(true);
                adapter.notifyDataSetChanged();
                break;

            case R.id.item_check:

                // Selection mode is entered only when the list has at least one row.
                if (adapter.getSkins().size() > 0) {
                    updateMenu(true);
                    for (Skin skin : adapter.getSkins()) {
                        skin.setSelectable(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    MessageUtils.showSnackbar(
                            getActivity(), layout, "There are no favorites in the list"
                    );
                }
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // billing is null if onViewCreated never ran.
        if (billing != null) billing.endConnection();
    }
}
