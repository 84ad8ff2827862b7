package com.melvodor.client.android.entity;

import java.io.Serializable;

/**
 * One recommended person, an element of the list the recommend request returns from the
 * uploaded contacts. The list is passed on in an Intent, so this class is Serializable.
 */
public class RecommendContact implements Serializable {
}
