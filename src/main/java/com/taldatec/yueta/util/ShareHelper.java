/*
 * Static share method whose body does nothing with its arguments.
 */
package com.taldatec.yueta.util;

import android.content.Context;

public final class ShareHelper {

    public static void share(Context context, String text, String imagePath, boolean async) {
    }

}
