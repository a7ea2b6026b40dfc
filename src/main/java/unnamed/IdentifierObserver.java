/*
 * Content observer that, on any change notification, passes the type and value fixed at
 * construction to its IdentifierClient. When no client was given, it logs an error instead.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {
    private static final String TAG = "VMS_IDLG_SDK_Observer";
    private IdentifierClient client;
    private int type;
    private String value;

    public IdentifierObserver(IdentifierClient client, int type, String value) {
        // No Handler is passed to the superclass.
        super((Handler) null);
        this.client = client;
        this.type = type;
        this.value = value;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (this.client != null) {
            this.client.onIdentifierChanged(this.type, this.value);
        } else {
            Log.e(TAG, "mIdentifierIdClient is null");
        }
    }
}
