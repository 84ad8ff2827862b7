package com.melvodor.client.android.entity;

/**
 * An object inserted into rich text, such as a topic; subclasses name the kind.
 */
public class RObject {
}
