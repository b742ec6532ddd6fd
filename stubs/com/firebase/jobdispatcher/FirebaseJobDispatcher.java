/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * here serves. Only the members that the app calls.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Never fails in this stub, unlike the real dispatcher, which throws when scheduling fails.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public int cancel(String tag) {
        driver.cancel(tag);
        return 0;
    }
}
