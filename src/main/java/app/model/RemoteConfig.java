/*
 * Holds remote configuration that Gson fills from JSON. Each annotation maps a snake_case key such
 * as text_premium onto a camelCase String field.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class RemoteConfig {

    @SerializedName("gif")
    public String gif;

    @SerializedName("version")
    public String version;

    @SerializedName("text_premium")
    public String textPremium;

    @SerializedName("text_sub_premium")
    public String textSubPremium;

    @SerializedName("text_sub_button_premium")
    public String textSubButtonPremium;

}
