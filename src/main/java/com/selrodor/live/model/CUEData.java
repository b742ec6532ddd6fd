/*
 * Holds the CUE configuration, with each private field filled by reflection from the JSON key in
 * its SerializedName annotation and read back through plain getters. A key absent from the JSON
 * leaves an object field null and a primitive field false or 0. The Integer and Boolean fields are
 * boxed, so an absent theme color or demo switch reads as null rather than 0 or false, and callers
 * must check them before unboxing. The primitive getters always return a value, so for them a
 * missing key looks the same as an explicit false or 0.
 */
package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * The CUE config (theme, services, demo, texts and MQTT flags), parsed by Gson from CUEDataV2.json.
 */
public class CUEData {
    /**
     * Null when the JSON has no services object; CUETriviaGameFragment and the mappers check for
     * that before reading any list from it.
     */
    @SerializedName("services")
    private CUEServices services;
    @SerializedName("clientImageUrl")
    private String clientImageUrl;
    /**
     * Null when absent; assigning the result to an int without a check throws
     * NullPointerException.
     */
    @SerializedName("clientThemeColor")
    private Integer clientThemeColor;
    @SerializedName("demoApiKey")
    private String demoApiKey;
    @SerializedName("demoTrackUrl")
    private String demoTrackUrl;
    /**
     * The three demo trigger strings are kept as raw text; nothing in this class links them to a
     * service.
     */
    @SerializedName("demoTriggerLightShow")
    private String demoTriggerLightShow;
    @SerializedName("demoTriggerSelfieCam")
    private String demoTriggerSelfieCam;
    @SerializedName("demoTriggerTrivia")
    private String demoTriggerTrivia;
    /**
     * The five demo switches are boxed too, so each has three states: true, false, and null for
     * not given.
     */
    @SerializedName("demoLightShow")
    private Boolean demoLightShow;
    @SerializedName("demoSelfieCam")
    private Boolean demoSelfieCam;
    @SerializedName("demoTrivia")
    private Boolean demoTrivia;
    @SerializedName("demoMessaging")
    private Boolean demoMessaging;
    @SerializedName("demoDJMode")
    private Boolean demoDJMode;
    /**
     * These four flags are primitive, so a missing key reads as false.
     */
    @SerializedName("bleRelayEnabled")
    private boolean bleRelayEnabled;
    @SerializedName("requestReviewEnabled")
    private boolean requestReviewEnabled;
    @SerializedName("usesMqtt")
    private boolean usesMqtt;
    @SerializedName("usesMqttDryRun")
    private boolean usesMqttDryRun;
    /**
     * The email and the text and footer strings below are stored as given, and each is null when
     * its key is missing.
     */
    @SerializedName("email")
    private String email;
    /**
     * Null when absent; otherwise it holds one CUEFaq per JSON element, in the same order.
     */
    @SerializedName("faqs")
    private CUEFaq[] faqs;
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("body")
    private String body;
    @SerializedName("fomo")
    private String fomo;
    @SerializedName("fomoButton")
    private String fomoButton;
    @SerializedName("footerLeftTitle")
    private String footerLeftTitle;
    @SerializedName("footerCenterTitle")
    private String footerCenterTitle;
    @SerializedName("footerRightTitle")
    private String footerRightTitle;
    @SerializedName("footerLeftBody")
    private String footerLeftBody;
    @SerializedName("footerCenterBody")
    private String footerCenterBody;
    @SerializedName("footerRightBody")
    private String footerRightBody;
    @SerializedName("linkUrl")
    private String linkUrl;
    @SerializedName("shareToVideoboardText")
    private String shareToVideoboardText;
    /**
     * Primitive like the flags above, so absent means false.
     */
    @SerializedName("disableTriviaFlash")
    private boolean disableTriviaFlash;
    /**
     * The title and the six instructional bodies are plain strings; each is null when its key is
     * missing.
     */
    @SerializedName("instructionalViewTitle")
    private String instructionalViewTitle;
    @SerializedName("instructionalViewBodyRight1")
    private String instructionalViewBodyRight1;
    @SerializedName("instructionalViewBodyRight2")
    private String instructionalViewBodyRight2;
    @SerializedName("instructionalViewBodyRight3")
    private String instructionalViewBodyRight3;
    @SerializedName("instructionalViewBodyLeft1")
    private String instructionalViewBodyLeft1;
    @SerializedName("instructionalViewBodyLeft2")
    private String instructionalViewBodyLeft2;
    @SerializedName("instructionalViewBodyLeft3")
    private String instructionalViewBodyLeft3;
    /**
     * These four timings are longs that stay 0 when missing; their getters return them with no
     * unit conversion.
     */
    @SerializedName("rankQueryDelayTime")
    private long rankQueryDelayTime;
    @SerializedName("rankQueryRetryInterval")
    private long rankQueryRetryInterval;
    @SerializedName("triviaMaxDelayTime")
    private long triviaMaxDelayTime;
    @SerializedName("rankerQueryTimeout")
    private long rankerQueryTimeout;

    public CUEServices getServices() {
        return services;
    }

    public String getClientImageUrl() {
        return clientImageUrl;
    }

    public Integer getClientThemeColor() {
        return clientThemeColor;
    }

    public String getDemoApiKey() {
        return demoApiKey;
    }

    public String getDemoTrackUrl() {
        return demoTrackUrl;
    }

    public String getDemoTriggerLightShow() {
        return demoTriggerLightShow;
    }

    public String getDemoTriggerSelfieCam() {
        return demoTriggerSelfieCam;
    }

    public String getDemoTriggerTrivia() {
        return demoTriggerTrivia;
    }

    /**
     * May return null, so unboxing it into a boolean without a check throws.
     */
    public Boolean getDemoLightShow() {
        return demoLightShow;
    }

    public Boolean getDemoSelfieCam() {
        return demoSelfieCam;
    }

    public Boolean getDemoTrivia() {
        return demoTrivia;
    }

    public Boolean getDemoMessaging() {
        return demoMessaging;
    }

    public Boolean getDemoDJMode() {
        return demoDJMode;
    }

    public boolean isBleRelayEnabled() {
        return bleRelayEnabled;
    }

    public boolean isRequestReviewEnabled() {
        return requestReviewEnabled;
    }

    public boolean getUsesMqtt() {
        return usesMqtt;
    }

    public boolean getUsesMqttDryRun() {
        return usesMqttDryRun;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this object
     * too.
     */
    public CUEFaq[] getFaqs() {
        return faqs;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBody() {
        return body;
    }

    public String getFomo() {
        return fomo;
    }

    public String getFomoButton() {
        return fomoButton;
    }

    public String getFooterLeftTitle() {
        return footerLeftTitle;
    }

    public String getFooterCenterTitle() {
        return footerCenterTitle;
    }

    public String getFooterRightTitle() {
        return footerRightTitle;
    }

    public String getFooterLeftBody() {
        return footerLeftBody;
    }

    public String getFooterCenterBody() {
        return footerCenterBody;
    }

    public String getFooterRightBody() {
        return footerRightBody;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getShareToVideoboardText() {
        return shareToVideoboardText;
    }

    public boolean getDisableTriviaFlash() {
        return disableTriviaFlash;
    }

    public String getInstructionalViewTitle() {
        return instructionalViewTitle;
    }

    public String getInstructionalViewBodyRight1() {
        return instructionalViewBodyRight1;
    }

    public String getInstructionalViewBodyRight2() {
        return instructionalViewBodyRight2;
    }

    public String getInstructionalViewBodyRight3() {
        return instructionalViewBodyRight3;
    }

    public String getInstructionalViewBodyLeft1() {
        return instructionalViewBodyLeft1;
    }

    public String getInstructionalViewBodyLeft2() {
        return instructionalViewBodyLeft2;
    }

    public String getInstructionalViewBodyLeft3() {
        return instructionalViewBodyLeft3;
    }

    public long getRankQueryDelayTime() {
        return rankQueryDelayTime;
    }

    public long getRankQueryRetryInterval() {
        return rankQueryRetryInterval;
    }

    public long getTriviaMaxDelayTime() {
        return triviaMaxDelayTime;
    }

    public long getRankerQueryTimeout() {
        return rankerQueryTimeout;
    }
}
