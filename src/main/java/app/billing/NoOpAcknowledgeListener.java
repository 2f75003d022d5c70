/*
 * A single shared b_2 whose a method ignores the result; hasPurchased passes it with each
 * acknowledgement request.
 */
package app.billing;

import c.a.a.a.b_2;
import c.a.a.a.s;

public final class NoOpAcknowledgeListener implements b_2 {
    public static final NoOpAcknowledgeListener NO_OP = new NoOpAcknowledgeListener();

    private NoOpAcknowledgeListener() {
    }

    @Override
    public final void a(s billingResult) {

    }
}
