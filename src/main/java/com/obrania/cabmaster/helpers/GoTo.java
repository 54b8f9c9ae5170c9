/*
 * Static helpers for starting activities from an Activity, optionally finishing the caller or
 * passing a Bundle under the key EXTRA_BUNDLE, which getIntent reads back in the started activity.
 */
package com.obrania.cabmaster.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoTo {

    public static void start(Activity activity, Class cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
    }

    /**
     * The caller is finished after the start, so Back will not return to it.
     */
    public static void startWithFinish(Activity activity, Class cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startWithExtra(Activity activity, Class cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("EXTRA_BUNDLE", bundle);
        activity.startActivity(intent);
    }

    public static Bundle getIntent(Activity activity) {
        return activity.getIntent().getBundleExtra("EXTRA_BUNDLE");
    }

}
