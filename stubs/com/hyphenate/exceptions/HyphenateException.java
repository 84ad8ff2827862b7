// Stand-in for com.hyphenate.exceptions.HyphenateException (Hyphenate/Easemob chat SDK, not served).
package com.hyphenate.exceptions;

/**
 * A chat client call failed.
 */
public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
