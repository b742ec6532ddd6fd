/*
 * Gson fills these lists from the server's configuration JSON, and the initializers keep any
 * omitted list empty rather than null. A Workflow is passed to YCLoginActivity as the Serializable
 * extra "LoginActivity workflow config", where its type selects the AuthenticationType. That is
 * why Workflow and StepConfig implement Serializable, unlike the other nested classes.
 */
package com.belravel.nba.mobile.accounts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sign-on configuration the sign-on server gives the app: the sign-in workflows, the settings
 * of each account type (such as Facebook's read permissions) and the features that need sign-in.
 */
public class SSOConfigData {
    public List<Workflow> workflows = new ArrayList<>();
    public List<AuthAccountConfig> accounts = new ArrayList<>();
    public List<Feature> features = new ArrayList<>();

    public enum WorkflowType {
        /**
         * YCLoginActivity maps some of these to AuthenticationType by name, so renaming one
         * changes which account type a sign-in uses.
         */
        BELRAVEL_LOGIN, BELRAVEL_REGISTER, FACEBOOK, TICKETMASTER_PRESENCE, TICKETMASTER, ONESPORT, CLEENG,
        FF_LOGIN, FF_REGISTER, VERITIX, VERITIX2, INVISION, YC_URL
    }

    public enum SSOFeatureType {
        LOYALTY;

        /**
         * Gives the constant's name, e.g. "LOYALTY".
         */
        public static String toString(SSOFeatureType type) {
            return type.name();
        }
    }

    /** A sign-in workflow: its type, a yc:// link that runs it instead of the native screens, and the settings of its steps. */
    public static class Workflow implements Serializable {
        public WorkflowType type;
        public String flowYcUrl;
        public List<StepConfig> steps = new ArrayList<>();

        /**
         * Linear search in which the first step with an equal name wins and null means no match.
         * The argument must not be null, and a step with a null name never matches.
         */
        public StepConfig getStepConfig(String name) {
            for (StepConfig step : steps)
                if (name.equals(step.name))
                    return step;
            return null;
        }
    }

    /**
     * Serializable because Workflow holds it; every value placed in extraData must also be
     * Serializable for the Intent extra to work.
     */
    public static class StepConfig implements Serializable {
        public String name;
        public Map<String, Object> extraData;
    }

    public static class AuthAccountConfig {
        public String type;
        public List<String> permissions = new ArrayList<>();
    }

    /** A feature behind sign-in: its landing (sign-on) page, its hub page and the account types it accepts (any when empty). */
    public static class Feature {
        public String type;
        public String title;
        public String landingPageUrl;
        public String hubUrl;
        public List<String> authTypes = new ArrayList<>();
    }

    public static class PromoConfig implements Serializable {
    }
}
