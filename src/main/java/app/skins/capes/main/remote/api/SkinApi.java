package app.skins.capes.main.remote.api;

import app.model.RemoteConfig;
import app.model.SkinList;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit calls of the content server, relative to the base URL.
 */
public interface SkinApi {

    @GET("skins.json")
    Call<SkinList> getSkins();

    @GET("config.json")
    Call<RemoteConfig> getConfig();
}
