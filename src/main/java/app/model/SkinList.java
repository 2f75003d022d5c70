/*
 * Gson holder whose JSON "skin" array becomes the skins list of Skin objects.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.skin.Skin;

import java.util.ArrayList;

public class SkinList {

    @Expose
    @SerializedName("skin")
    public ArrayList<Skin> skins;

}
