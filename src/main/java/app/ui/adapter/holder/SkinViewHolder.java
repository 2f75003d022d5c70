/*
 * Finds the views of one skin card once and offers helpers that pass card events to listeners. The
 * static helpers forward installs, downloads, shares, clicks and the select-all long press.
 * onCheckedChanged also recolours the card from the checkbox state. SkinAdapter attaches these
 * helpers to the views each time a card is bound.
 */
package app.ui.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.skin.Skin;
import app.model.skin.SkinActionListener;
import app.model.skin.SkinListener;

import com.capes.skins.horror.anime.girl.R;

import java.util.List;

public class SkinViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public CheckBox checkBox;
    public ImageView skinImage;
    public ImageView favoriteImage;
    public TextView titleText;
    public TextView descriptionText;
    public Button installButton;
    public ImageButton downloadButton;
    public ImageButton shareButton;


    /**
     * Every view is looked up by id in the inflated item_skin layout; an id missing from it leaves
     * that field null.
     */
    public SkinViewHolder(View itemView) {
        super(itemView);

        this.skinImage = itemView.findViewById(R.id.skin_image);
        this.favoriteImage = itemView.findViewById(R.id.skin_image_favorite);
        this.titleText = itemView.findViewById(R.id.tv_skin_title);
        this.descriptionText = itemView.findViewById(R.id.tv_skin_text);
        this.cardView= itemView.findViewById(R.id.skin_model_card_view);
        this.installButton= itemView.findViewById(R.id.btn_install);
        this.downloadButton = itemView.findViewById(R.id.btn_download);
        this.shareButton = itemView.findViewById(R.id.btn_share);
        this.checkBox = itemView.findViewById(R.id.skin_checkbox);
    }


    public static void onDownloadClicked(final SkinActionListener actionListener, final Skin skin, final View view) {
        actionListener.onDownload(skin);
    }

    public static void onShareClicked(final SkinActionListener actionListener, final Skin skin, final View view) {
        actionListener.onShare(skin);
    }

    /**
     * Reads compoundButton.isChecked() rather than the checked argument; checked gives the
     * selected colour and unchecked gives white, and the listener is told the state either way.
     */
    public void onCheckedChanged(final SkinListener selectionListener, final Skin skin, final CompoundButton compoundButton, final boolean checked) {
        if (compoundButton.isChecked()) {
            selectionListener.onSkinChecked(skin, true);
            cardView.setCardBackgroundColor (ContextCompat.getColor(cardView.getContext(), R.color.colorBackgroundSelectedSkin));
        }
        else {
            selectionListener.onSkinChecked(skin, false);
            cardView.setCardBackgroundColor (ContextCompat.getColor(cardView.getContext(), R.color.colorWhite));
        }
    }

    public static void onPositionClicked(final SkinListener selectionListener, final Skin skin, final int position, final View view) {
        selectionListener.onSkinClicked(skin, position);
    }

    /**
     * Returns true, which View.OnLongClickListener treats as the long click being consumed.
     */
    public static boolean onSelectAllClicked(final SkinListener skinListener, final List list, final View view) {
        skinListener.onSelectAll(list);
        return true;
    }

    public static void onInstallClicked(final SkinActionListener actionListener, final Skin skin, final View view) {
        actionListener.onInstall(skin);
    }
}
