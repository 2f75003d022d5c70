// Stand-in for the billing client library: answers unpaid, no purchase is ever owned.
package c.a.a.a;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class u {
    public final JSONObject c_4;

    public u(String json) throws JSONException {
        c_4 = new JSONObject(json);
    }

    public static class a_2 {
        public List<u> a;
        public s b;

        public a_2(s b, List<u> a) {
            this.b = b;
            this.a = a;
        }
    }
}
