// Stand-in for Vitamio's Vitamio class (io.vov.vitamio, not served by any registry).
// The stand-in player has no native libraries, so it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        // Vitamio's own check returns false until its native libraries have been unpacked for the
        // app.
        return true;
    }
}
