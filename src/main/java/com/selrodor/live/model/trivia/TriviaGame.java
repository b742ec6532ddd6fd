/*
 * Holds a trivia game configuration that Gson deserializes: sponsor and coupon URLs, result texts,
 * timer and UI colors, and the question list. Getters scale the float duration fields by 1000 into
 * longs. The color fields stay strings and are parsed into color ints on each call, giving
 * INVALID_COLOR when unset. getLength adds the rules time to a per-question cost built from the
 * question durations and REVEAL_ANSWER_DELAY, so its result depends on the current question list,
 * which setQuestions may replace.
 */
package com.selrodor.live.model.trivia;

import android.graphics.Color;
import android.text.TextUtils;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TriviaGame implements CUETriggerable {

    /**
     * These fixed delays are in the same units as the scaled durations. Of the two, only
     * REVEAL_ANSWER_DELAY enters getLength here.
     */
    public static final int FIRST_QUESTION_START_DELAY = 1000;
    public static final int REVEAL_ANSWER_DELAY = 2000;
    /**
     * The color getters return this when the JSON string is null or empty.
     */
    public static final int INVALID_COLOR = -1;

    @SerializedName("service")
    private CUEService service;

    @SerializedName("note")
    private String mNote;

    @SerializedName("sponsorImageURL")
    private String mSponsorImageURL;

    @SerializedName("clientID")
    private String mClientId;

    @SerializedName("winnerCouponURL")
    private String mWinnerCouponURL;

    @SerializedName("loserCouponURL")
    private String mLoserCouponURL;

    @SerializedName("hasConsolationPrize")
    private String mHasConsolationPrize;

    @SerializedName("numberOfWinners")
    private int mNumberOfWinners;

    @SerializedName("rulesDisplayDuration")
    private float mRulesDisplayDuration;

    @SerializedName("questionTitleDisplayDuration")
    private float mQuestionTitleDisplayDuration;

    @SerializedName("questionDisplayDuration")
    private float mQuestionDisplayDuration;

    @SerializedName("resultViewTitleCalculating")
    private String mResultViewTitleCalculating;

    @SerializedName("resultViewTitleWinner")
    private String mResultViewTitleWinner;

    @SerializedName("resultViewTitleLoser")
    private String mResultViewTitleLoser;

    @SerializedName("timerViewColorForeground")
    private String mTimerViewColorForeground;

    @SerializedName("timerViewColorNormal")
    private String mTimerViewColorNormal;

    @SerializedName("timerViewColorExpiring")
    private String mTimerViewColorExpiring;

    @SerializedName("selectedAnswerColor")
    private String mSelectedAnswerColor;

    @SerializedName("xButtonColor")
    private String mXButtonColor;

    @SerializedName("navBarColor")
    private String mNavBarColor;

    @SerializedName("triviaQuestions")
    private List<Question> mQuestions;


    @Override
    public CUEService getService() {
        return service;
    }

    public String getNote() {
        return mNote;
    }

    public String getSponsorImageURL() {
        return mSponsorImageURL;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getWinnerCouponURL() {
        return mWinnerCouponURL;
    }

    public String getLoserCouponURL() {
        return mLoserCouponURL;
    }

    public String hasConsolationPrize() {
        return mHasConsolationPrize;
    }

    public int getNumberOfWinners() {
        return mNumberOfWinners;
    }

    /**
     * Truncates toward zero after scaling, so 4.5 becomes 4500 and 0.0004 becomes 0.
     */
    public long getRulesDisplayDuration() {
        return (long)(1000 * mRulesDisplayDuration);
    }

    public long getQuestionTitleDisplayDuration() {
        return (long)(1000 * mQuestionTitleDisplayDuration);
    }

    public long getQuestionDisplayDuration() {
        return (long)(1000 * mQuestionDisplayDuration);
    }

    public String getResultViewTitleCalculating() {
        return mResultViewTitleCalculating;
    }

    public String getResultViewTitleWinner() {
        return mResultViewTitleWinner;
    }

    public String getResultViewTitleLoser() {
        return mResultViewTitleLoser;
    }

    public int getTimerViewColorForeground() {
        // TextUtils.isEmpty covers both a missing key (null) and an empty string. Any other text
        // goes to Color.parseColor, which throws IllegalArgumentException for a string it cannot
        // parse. So a malformed color fails here instead of returning INVALID_COLOR; the same
        // holds for every color getter below.
        if (!TextUtils.isEmpty(mTimerViewColorForeground)) {
            return Color.parseColor(mTimerViewColorForeground);
        }
        return INVALID_COLOR;
    }

    public int getTimerViewColorNormal() {
        if (!TextUtils.isEmpty(mTimerViewColorNormal)) {
            return Color.parseColor(mTimerViewColorNormal);
        }
        return INVALID_COLOR;
    }

    public int getTimerViewColorExpiring() {
        if (!TextUtils.isEmpty(mTimerViewColorExpiring)) {
            return Color.parseColor(mTimerViewColorExpiring);
        }
        return INVALID_COLOR;
    }

    public int getSelectedAnswerColor() {
        if (!TextUtils.isEmpty(mSelectedAnswerColor)) {
            return Color.parseColor(mSelectedAnswerColor);
        }
        return INVALID_COLOR;
    }

    public int getXButtonColor() {
        if (!TextUtils.isEmpty(mXButtonColor)) {
            return Color.parseColor(mXButtonColor);
        }
        return INVALID_COLOR;
    }

    public int getNavBarColor() {
        if (!TextUtils.isEmpty(mNavBarColor)) {
            return Color.parseColor(mNavBarColor);
        }
        return INVALID_COLOR;
    }

    public List<Question> getQuestions() {
        return mQuestions;
    }

    /**
     * Replaces the list that getQuestions returns and that getLength counts.
     */
    public void setQuestions(List<Question> questions) {
        mQuestions = questions;
    }


    @Override
    public long getLength() {
        // The question list must be set: a missing triviaQuestions key leaves it null, and size()
        // then throws NullPointerException. An empty list gives just the rules duration.
        int questionCount = mQuestions.size();
        // The int count times a long sum is computed in long arithmetic. Example: rules 5, title
        // 2, question 10 and 3 questions give 5000 + 3 * (2000 + 10000 + 2000) = 47000.
        return getRulesDisplayDuration()
                + questionCount * (getQuestionTitleDisplayDuration() + getQuestionDisplayDuration() + REVEAL_ANSWER_DELAY);
    }

    @Override
    public int getType() {
        // Type code 4 matches the trivia case in TriggerRepository.
        return 4;
    }

}
