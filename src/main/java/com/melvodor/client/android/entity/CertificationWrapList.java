/*
 * Fixes WrapListEvent's type parameter to CertificationEvent and adds no members of its own.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class CertificationWrapList extends WrapListEvent<CertificationEvent> {

}
