/*
 * Holds the progress bar of the loading footer, which SkinAdapter shows or hides from its loading
 * flag.
 */
package app.ui.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.capes.skins.horror.anime.girl.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);

        this.progressBar = itemView.findViewById(R.id.progressbar_update_skins);
    }
}
