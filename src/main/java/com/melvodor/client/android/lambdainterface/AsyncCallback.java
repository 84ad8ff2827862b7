/*
 * Callback pair for an asynchronous result: onSuccess receives the value and onError receives the
 * exception.
 */
package com.melvodor.client.android.lambdainterface;

public interface AsyncCallback<T>
{
    public void onSuccess(T result);
    public void onError(Exception e);
}
