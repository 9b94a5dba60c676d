// Plain stand-in for the Fabric SDK entry point, used because the real library is not served; it starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
