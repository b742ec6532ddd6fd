package com.selrodor.live.model.trivia;

/**
 * A trivia question; no member is read by this part.
 */
public class Question {
}
