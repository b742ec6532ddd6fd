/*
 * Holds one immutable health report of six values: event, player type, device type, player
 * version, anvack and error code. It can only be made through the nested Builder. Each builder
 * setter rejects null at once, and build refuses to construct until all six are set. Because of
 * that, equals, hashCode and toString read the fields with no null checks. equals compares through
 * the HealthStateBase getters, so it can match any HealthStateBase with the same six values.
 */
package com.jalvilix.androidsdk.analytics2;

import com.jalvilix.androidsdk.core.analytics2.HealthAnalytics.AnvHealthEvent;
import com.jalvilix.androidsdk.core.analytics2.HealthAnalytics.HealthStateBase;
import com.jalvilix.androidsdk.core.analytics2.HealthAnalytics.HealthStateBase.HealthStateBaseBuilder;

final class AnvHealthState extends HealthStateBase {
    /**
     * None of these fields is ever null, because the only call to the private constructor is in
     * Builder.build, after its checks.
     */
    private final String anvack;
    private final String deviceType;
    private final String errorCode;
    private final AnvHealthEvent event;
    private final String playerType;
    private final String playerVersion;

    /**
     * Does no validation of its own and relies on build having rejected nulls; build passes the
     * arguments in exactly this parameter order.
     */
    private AnvHealthState(AnvHealthEvent event,
                            String playerType, String deviceType, String playerVersion, String anvack, String errorCode) {
        this.event = event;
        this.playerType = playerType;
        this.deviceType = deviceType;
        this.playerVersion = playerVersion;
        this.anvack = anvack;
        this.errorCode = errorCode;
    }

    @Override
    public AnvHealthEvent getEvent() {
        return this.event;
    }

    @Override
    public String getPlayerType() {
        return this.playerType;
    }

    @Override
    public String getDeviceType() {
        return this.deviceType;
    }

    @Override
    public String getPlayerVersion() {
        return this.playerVersion;
    }

    @Override
    public String getAnvack() {
        return this.anvack;
    }

    @Override
    public String getErrorCode() {
        return this.errorCode;
    }

    public String toString() {
        return "ANVHealthState{event=" + this.event + ", playerType=" + this.playerType + ", deviceType=" + this.deviceType + ", playerVersion=" + this.playerVersion + ", anvack=" + this.anvack + ", errorCode=" + this.errorCode + "}";
    }

    /**
     * Mutable collector whose fields start as null; build reads null as "never set", which is why
     * no setter will store one.
     */
    static final class Builder extends HealthStateBaseBuilder {

        private AnvHealthEvent event;
        private String playerType;
        private String deviceType;
        private String playerVersion;
        private String anvack;
        private String errorCode;


        @Override
        public HealthStateBaseBuilder setEvent(AnvHealthEvent event) {
            // Rejecting null here makes a bad argument fail at the call site with the field's
            // name, so a null seen in build always means the setter was never called; calling a
            // setter again just replaces the earlier value.
            if (event == null) {
                throw new NullPointerException("Null event");
            }
            this.event = event;
            return this;
        }

        @Override
        public HealthStateBaseBuilder setDeviceType(String deviceType) {
            if (deviceType == null) {
                throw new NullPointerException("Null deviceType");
            }
            this.deviceType = deviceType;
            return this;
        }

        @Override
        public HealthStateBaseBuilder setErrorCode(String errorCode) {
            if (errorCode == null) {
                throw new NullPointerException("Null errorCode");
            }
            this.errorCode = errorCode;
            return this;
        }

        @Override
        public HealthStateBaseBuilder setPlayerType(String playerType) {
            if (playerType == null) {
                throw new NullPointerException("Null playerType");
            }
            this.playerType = playerType;
            return this;
        }

        @Override
        public HealthStateBaseBuilder setPlayerVersion(String playerVersion) {
            if (playerVersion == null) {
                throw new NullPointerException("Null playerVersion");
            }
            this.playerVersion = playerVersion;
            return this;
        }

        @Override
        public HealthStateBaseBuilder setAnvack(String anvack) {
            if (anvack == null) {
                throw new NullPointerException("Null anvack");
            }
            this.anvack = anvack;
            return this;
        }

        @Override
        public HealthStateBase build() {
            // Appends the name of each unset field with a leading space, so with only event and
            // anvack unset the exception reads "Missing required properties: event anvack".
            String missing = "";
            if (this.event == null) {
                missing = missing + " event";
            }
            if (this.playerType == null) {
                missing = missing + " playerType";
            }
            if (this.deviceType == null) {
                missing = missing + " deviceType";
            }
            if (this.playerVersion == null) {
                missing = missing + " playerVersion";
            }
            if (this.anvack == null) {
                missing = missing + " anvack";
            }
            if (this.errorCode == null) {
                missing = missing + " errorCode";
            }
            if (missing.isEmpty()) {
                return new AnvHealthState(this.event, this.playerType, this.deviceType, this.playerVersion, this.anvack, this.errorCode);
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }

    /**
     * Equality is by value over all six properties; identity short-circuits, and null or anything
     * that is not a HealthStateBase is unequal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof HealthStateBase) {
            HealthStateBase that = (HealthStateBase) o;
            return this.event.equals(that.getEvent()) && this.playerType.equals(that.getPlayerType()) && this.deviceType.equals(that.getDeviceType()) && this.playerVersion.equals(that.getPlayerVersion()) && this.anvack.equals(that.getAnvack()) && this.errorCode.equals(that.getErrorCode());
        } else {
            return false;
        }
    }

    /**
     * Folds the hashes in the same order equals compares them: start from the event hash XORed
     * with 1000003, then for each further field multiply by 1000003 and XOR in its hash, with int
     * overflow wrapping silently.
     */
    public int hashCode() {
        return ((((((((((this.event.hashCode() ^ 1000003) * 1000003) ^ this.playerType.hashCode()) * 1000003) ^ this.deviceType.hashCode()) * 1000003) ^ this.playerVersion.hashCode()) * 1000003) ^ this.anvack.hashCode()) * 1000003) ^ this.errorCode.hashCode();
    }

}
