/*
 * Stand-in for the storage helper library, which is not served here. The app only constructs it.
 */
package com.snatik.storage;

import android.content.Context;

public class Storage {

    public Storage(Context context) {
    }
}
