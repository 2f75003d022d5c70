package app.skins.capes.main.remote.api;

import android.util.Log;

import app.model.RemoteConfig;
import app.model.SkinList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base URL of the content server plus the listener for what is loaded from it. The system
 * property "skins.url", when set, replaces the given URL.
 */
public class RemoteLoader {

    public interface SkinListListener {

        void onSkinListLoaded(SkinList skinList);
    }

    public interface VersionListener {

        void onVersionLoaded(RemoteConfig remoteConfig);
    }

    public String url;
    public SkinListListener skinListListener;
    public VersionListener versionListener;

    public RemoteLoader(String url, SkinListListener skinListListener) {
        this.url = System.getProperty("skins.url", url);
        this.skinListListener = skinListListener;
    }

    public RemoteLoader(String url, VersionListener versionListener) {
        this.url = System.getProperty("skins.url", url);
        this.versionListener = versionListener;
    }

    /**
     * Requests the remote config; a non-null body goes to versionListener on the main thread,
     * a failure is only logged.
     */
    public void load() {
        new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SkinApi.class)
                .getConfig()
                .enqueue(new Callback<RemoteConfig>() {
                    @Override
                    public void onResponse(Call<RemoteConfig> call, Response<RemoteConfig> response) {
                        if (response.body() != null)
                            versionListener.onVersionLoaded(response.body());
                    }

                    @Override
                    public void onFailure(Call<RemoteConfig> call, Throwable t) {
                        Log.e("RemoteLoader", "config not loaded", t);
                    }
                });
    }
}
