package app.billing;

import c.a.a.a.q;
import c.a.a.a.s;

public class SetupFinishedListener implements q {
    public final BillingManager billingManager;
    public final Runnable onSuccess;

    public SetupFinishedListener(BillingManager billingManager, Runnable onSuccess) {
        this.billingManager = billingManager;
        this.onSuccess = onSuccess;
    }

    /**
     * Called when the billing setup has finished; on success marks the manager as connected
     * and runs the pending action.
     */
    @Override
    public void a(s setupResponse) {
        // ready to query or purchase items
        if (setupResponse.a == 0) {
            this.billingManager.connected = true;
            Runnable onSuccess = this.onSuccess;
            if (onSuccess != null) {
                onSuccess.run();
            }
        }
    }
}
