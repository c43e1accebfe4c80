/*
 * Short-lived activity that asks for the permissions passed in EXTRA_PERMISSION and then finishes.
 * If the first entry is WRITE_SETTINGS, which is granted from a system settings screen instead of
 * the runtime prompt, it shows an allow/deny dialog. Otherwise it requests every listed permission
 * through ActivityCompat and finishes as soon as any result arrives. Separately, a successful
 * result for request code 102 is forwarded to XVolumeService together with the result code and the
 * data Intent.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valtevex.ioscenter.volumecontrol.R;
import com.valtevex.ioscenter.volumecontrol.controller.service.XVolumeService;

import java.util.Random;

import unnamed.PermissionHelper;

public class RequestRecordPermissionActivity extends AppCompatActivity {
    /**
     * Key for the String array extra, which must hold at least one entry because onCreate reads
     * index 0.
     */
    public static String EXTRA_PERMISSION = "permission";
    public String[] permissions;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 102 is forwarded; the extra_action value sent
        // is 102 + 11 = 113.
        if (resultCode == RESULT_OK && requestCode == 102) {
            Intent intent = new Intent(getApplicationContext(), XVolumeService.class)
                    .putExtra("extra_action",
                            102 + 11)
                    .putExtra("resultCode", resultCode)
                    .putExtra("resultIntent", data);

            // The start call depends on the API level: startForegroundService on API 26 to 28,
            // startService below 26, and neither on 29 and later; finish runs in every case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                startForegroundService(intent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent);
            }
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSION);
        // Only index 0 is compared, so on this path any further entries in the array are ignored.
        if (permissions[0].equals("android.permission.WRITE_SETTINGS")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.mess_permission_write_setting);
            builder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PermissionHelper.openWriteSettings(RequestRecordPermissionActivity.this);
                    dialog.cancel();
                    finish();
                }
            });
            builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            // Not cancelable, so the activity finishes only through one of the two buttons.
            builder.setCancelable(false);
            builder.show();
        } else {
            Random random = new Random();
            // The request code is random in 0 to 99, and the result handler does not compare it.
            int requestCode = random.nextInt(100);
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The activity finishes whatever the grant results are.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
