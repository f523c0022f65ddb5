/*
 * Callback that LengthLimitWatcher calls with each edit before it enforces the limit.
 */
package com.taldatec.yueta.util;

import android.text.Editable;

public interface TextChangeListener {

    void onTextEdited(Editable editable);
}
