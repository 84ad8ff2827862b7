/*
 * Base callback whose onError does nothing, so subclasses need only implement onSuccess.
 */
package com.melvodor.client.android.lambdainterface;

public abstract class AsyncCallbackImpl<T> implements AsyncCallback<T>
{

    public void onError(Exception e)
    {
    }
}
