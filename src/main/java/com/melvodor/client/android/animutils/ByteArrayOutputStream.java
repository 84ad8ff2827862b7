package com.melvodor.client.android.animutils;

/**
 * The plain in-memory byte stream of java.io, under the name the upload code imports.
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}
