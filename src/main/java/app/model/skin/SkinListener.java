package app.model.skin;

import java.util.List;

/** Selection callbacks of a skin list item. */
public interface SkinListener {

    void onSkinClicked(Skin skin, int position);

    void onSkinChecked(Skin skin, boolean checked);

    void onSelectAll(List<Skin> skins);
}
