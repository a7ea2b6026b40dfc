/*
 * Static entry points that each call IdentifierClient.getInstance for the given context and return
 * that client's answer unchanged. Support checks, identifier lookups by key or by package, and the
 * version each come from one client call.
 */
package unnamed;

import android.content.Context;

public class Identifiers {
    public static boolean isSupported(Context context) {
        return IdentifierClient.getInstance(context).checkSupported();
    }

    public static String getIdentifier(Context context) {
        return IdentifierClient.getInstance(context).getIdentifier();
    }

    public static String queryByKey(Context context, String key) {
        return IdentifierClient.getInstance(context).queryByKey(key);
    }

    public static String queryByPackage(Context context, String packageName) {
        return IdentifierClient.getInstance(context).queryByPackage(packageName);
    }

    public static String getVersion(Context context) {
        return IdentifierClient.getInstance(context).getVersion();
    }
}
