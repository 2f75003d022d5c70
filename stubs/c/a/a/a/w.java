// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class w {
    public final JSONObject b;

    public w(String json) throws JSONException {
        b = new JSONObject(json);
    }

    public String a() {
        return b.optString("skuDetailsToken");
    }
}
