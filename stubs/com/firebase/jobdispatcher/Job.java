/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * here serves. Only the members that the app calls.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    final Trigger trigger;
    final boolean replaceCurrent;
    private final String tag;
    private final Bundle extras;

    Job(Class<? extends JobService> service, String tag, Bundle extras, Trigger trigger, boolean replaceCurrent) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
        this.trigger = trigger;
        this.replaceCurrent = replaceCurrent;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Bundle extras;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Ignored in this stub, so a recurring job runs only once, unlike the real dispatcher.
         */
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Lifetime, retry strategy and constraints are dropped in this stub, so they change
         * nothing about when a job runs.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) throw new IllegalStateException("A job needs a service and a tag");
            return new Job(service, tag, extras, trigger, replaceCurrent);
        }
    }
}
