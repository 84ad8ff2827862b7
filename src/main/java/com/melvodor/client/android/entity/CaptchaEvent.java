package com.melvodor.client.android.entity;

/**
 * Posted on the activity event bus once a verification code has been sent.
 */
public class CaptchaEvent {
}
