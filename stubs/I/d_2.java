package I;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** Stand-in for androidx.core's ContextCompat under a minifier's name: hands on to the real one. */
public final class d_2 {
    private d_2() {}

    public static void z(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
