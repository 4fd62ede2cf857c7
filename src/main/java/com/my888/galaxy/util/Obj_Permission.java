/*
 * Asks the system for the given permissions as soon as it is constructed, using request code 0.
 */
package com.my888.galaxy.util;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class Obj_Permission {

    public Obj_Permission(Activity activity, String[] permision) {
        ActivityCompat.requestPermissions(activity, permision ,0);
    }

}
