/*
 * Requests one runtime permission at a time and reports the outcome through a Callback. A request
 * stores the callback and a context. The host Activity or Fragment must then forward its
 * onRequestPermissionsResult call here, where the fixed request code filters out unrelated
 * results.
 */
package com.melvodor.client.android.service.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

/*
 * 系统权限申请
 */
public class PermissionService {

    private Context _context;

    public interface Callback {
        public void onSuccess();
        public void onFailed();
    }

    private Callback _callback;

    /**
     * Both request methods share this code, so starting a second request before the first answers
     * replaces the stored callback.
     */
    final static int permissionCode = 12321;

    public PermissionService() {

    }

    /*
     * 异步申请权限
     */
    public final void requestPermissions(Fragment fragment, String permission, Callback callback) {

        _callback = callback;
        _context = fragment.getContext();
        String[] permissions = { permission };
        fragment.requestPermissions(permissions, permissionCode);
    }

    /*
     * 异步申请权限
     */
    public final void requestPermissions(Activity activity, String permission, Callback callback) {

        _callback = callback;
        _context = activity;
        String[] permissions = { permission };
        ActivityCompat.requestPermissions(activity, permissions, permissionCode);
    }

    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode != permissionCode) {
            return;
        }

        if (_callback == null) {
            return;
        }
        Callback cb = _callback;

        // Only the first entry is checked because each request asks for a single permission. An
        // empty result array, which Android delivers when a request is interrupted, counts as
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("PermissionService", "Permission granted");
            // The field is cleared before the call, so a callback that starts a new request from
            // onSuccess keeps its new registration.
            _callback = null;
            cb.onSuccess();
            return;
        }

        Log.d("PermissionService", "Permission denied");
        _callback.onFailed();
        Toast.makeText(_context, "无法获取相关权限", Toast.LENGTH_LONG).show();
    }
}
