package com.melvodor.client.android.entity;

/**
 * Base of the events that only report, by their type, that something is done or failed.
 */
public class FailEvent {
}
