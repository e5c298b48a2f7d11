/*
 * Stand-in for the support library's ActivityCompat (the served support-v4 r7 lacks
 * checkSelfPermission): asks the platform whether this process holds the permission.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
