/*
 * Activity base that neither saves nor restores instance state, because onCreate always passes
 * null upward, so each creation starts fresh.
 */
package com.midadex.library;

import android.app.Activity;
import android.os.Bundle;

class LJActivityNonRestorable extends Activity {

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }
}
