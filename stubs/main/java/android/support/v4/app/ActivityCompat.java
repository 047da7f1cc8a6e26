/*
 * Replacement for the support library's ActivityCompat: support-v4 r7, the version served,
 * lacks the runtime-permission calls, so this class passes them to the platform's Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static int checkSelfPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * There is no API level check here, unlike the support library, which calls this only from API
     * 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
