// Stand-in for android.support.multidex.MultiDex: on API 21+ the runtime (ART) loads every dex
// file of the APK by itself, so install has nothing to do, as in the real library.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
