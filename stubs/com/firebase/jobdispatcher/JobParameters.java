/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * here serves. Only the members that the app calls.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
