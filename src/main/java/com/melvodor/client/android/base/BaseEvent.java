package com.melvodor.client.android.base;

import java.io.Serializable;

/**
 * Base of the objects posted on the event buses; serializable so they can also travel in
 * intents.
 */
public class BaseEvent implements Serializable {

}
