package app.model.skin;

/** The download, install and share buttons of a skin list item. */
public interface SkinActionListener {

    void onDownload(Skin skin);

    void onInstall(Skin skin);

    void onShare(Skin skin);
}
