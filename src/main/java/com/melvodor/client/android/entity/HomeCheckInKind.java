package com.melvodor.client.android.entity;

/**
 * Marker interface with no members; HomeCheckInKindExt returns one of its implementations to tell
 * the home check-in state apart by type.
 */
public interface HomeCheckInKind {

}
