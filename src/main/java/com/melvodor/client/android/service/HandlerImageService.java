/*
 * Bound service that loads bitmaps for callers through the IHandlerImageService binder interface.
 * One binder is created with the service and returned from every onBind. Both calls hand the
 * source path and the application context to WidgetHelper and return its Bitmap across the binder.
 */
package com.melvodor.client.android.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.melvodor.client.android.util.WidgetHelper;

public class HandlerImageService extends Service {

    private HandlerImageBind binder;

    public HandlerImageService() {
        binder = new HandlerImageBind();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class HandlerImageBind extends IHandlerImageService.Stub {

        @Override
        public Bitmap compressBitmap(String srcpath) throws RemoteException {
            return WidgetHelper.getImgeUrl(getApplicationContext(), srcpath);
        }

        @Override
        public Bitmap compressBitmapFeed(String srcpath) throws RemoteException {
            return WidgetHelper.getImgeUrlFeed(getApplicationContext(),srcpath);
        }
    }
}
