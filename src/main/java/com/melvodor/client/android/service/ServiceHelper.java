/*
 * Keeps one process-wide binding to the image-handling service reached by a fixed action inside
 * this app's package. bind requests the binding and sets the flag at once, but hanlderService is
 * filled only later, when onServiceConnected runs, so isBinded stays false until both hold. unbind
 * releases the connection and clears the flag, leaving hanlderService as it was.
 */
package com.melvodor.client.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceHelper {

    public static IHandlerImageService hanlderService;

    private static final String ACTION_IMAGE_HANDLE = "com.melvodor.client.android.handle_image";
    private static boolean isBindled = false;

    public static boolean isBinded() {
        return isBindled && hanlderService != null;
    }

    private static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            hanlderService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            hanlderService = IHandlerImageService.Stub.asInterface(service);
        }
    };

    public static void bind(Context context) {
        if (!isBinded()) {
            Intent in = new Intent(ACTION_IMAGE_HANDLE);
            // setPackage makes the intent explicit; from Android 5.0, bindService throws
            // IllegalArgumentException for an implicit one.
            in.setPackage("com.melvodor.client.android");
            context.bindService(in, mServiceConn, Context.BIND_AUTO_CREATE);
            isBindled = true;
        }
    }

    public static void unbind(Context context) {
        if (isBindled) {
            context.unbindService(mServiceConn);
            isBindled = false;
        }
    }
}
