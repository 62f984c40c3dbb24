/*
 * Subclasses call requestAppPermissions and implement onPermissionsGranted. The system is asked
 * only when at least one permission is missing, and its answer comes back through
 * onRequestPermissionsResult. The message id is kept in a field between the request and that
 * answer.
 */
package com.veltaza.storysaver;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Asks for a set of permissions and calls onPermissionsGranted with the request code once all of
 * them are granted; a refusal shows the given text instead.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    /**
     * Only the latest request's message is kept, so any answer shows the text from the last call.
     */
    private int stringId;

    public void requestAppPermissions(final String[] requestedPermissions, final int stringId, final int requestCode) {
        this.stringId = stringId;
        boolean granted = true;
        for (String permission : requestedPermissions) {
            // Because of the short-circuiting &&, checks stop at the first missing permission. An
            // empty array counts as granted and calls back at once.
            granted = granted && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from length > 0 makes an empty result, which the system gives when a request is
        // interrupted, count as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();
        }
    }

    public abstract void onPermissionsGranted(int requestCode);
}
