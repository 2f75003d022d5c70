/*
 * Passes the body of a finished skin-list request to the loader's skinListListener, skipping a
 * null body, and only logs a failed request. The listener is read from loader when the response
 * arrives, so it must be set by then.
 */
package app.skins.capes.main.remote.api;

import android.util.Log;

import app.model.SkinList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a loaded skin list to the loader's skinListListener; a failure is only logged.
 */
public class RemoteCallback implements Callback<SkinList> {

    public RemoteLoader loader;

    public RemoteCallback(RemoteLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(Call<SkinList> call, Response<SkinList> response) {
        if (response.body() != null)
            loader.skinListListener.onSkinListLoaded(response.body());
    }

    @Override
    public void onFailure(Call<SkinList> call, Throwable t) {
        Log.e("RemoteCallback", "skins not loaded", t);
    }
}
