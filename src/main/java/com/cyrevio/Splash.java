/*
 * Shows the splash layout. check tests four permissions: external storage write, contacts write
 * and read, and accounts. If any is missing it requests all four at once and returns false;
 * otherwise it returns true.
 */
package com.cyrevio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    /**
     * Ends up as the request code for the permission request: 1 for storage, 2 for writing
     * contacts, 3 for accounts, with the last missing one winning; a missing READ_CONTACTS leaves
     * it unchanged.
     */
    int notgivepermission = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean check(Context _context) {
        notgivepermission = 0;
        int permissionStore =ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean canWriteExternal;
        if (permissionStore == PackageManager.PERMISSION_GRANTED) {
            canWriteExternal = true;
        }
        else {
            canWriteExternal = false;
            notgivepermission = 1;
        }

        int permissionWriteContact =ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_CONTACTS);
        boolean canWriteContact;
        if (permissionWriteContact == PackageManager.PERMISSION_GRANTED) {
            canWriteContact = true;
        }
        else {
            canWriteContact= false;
            notgivepermission = 2;
        }

        int permissionReadContact =ContextCompat.checkSelfPermission(_context, Manifest.permission.READ_CONTACTS);
        boolean canReadContact;
        if (permissionReadContact == PackageManager.PERMISSION_GRANTED) {
            canReadContact = true;
        }
        else {
            canReadContact = false;
        }

        int permissionReadAccounts =ContextCompat.checkSelfPermission(_context, Manifest.permission.GET_ACCOUNTS);
        boolean canReadAccounts;
        if (permissionReadAccounts == PackageManager.PERMISSION_GRANTED) {
            canReadAccounts= true;
        }
        else {
            canReadAccounts= false;
            notgivepermission = 3;
        }

        // All four are requested even when only one is missing; for example, missing storage and
        // accounts makes the request code 3.
        if(!canWriteExternal||!canWriteContact||!canReadContact||!canReadAccounts)
        {

            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_CONTACTS,Manifest.permission.GET_ACCOUNTS},notgivepermission);
            return false;
        }
        else{
            // Reached only when all four are granted, so this is always true.
            return canWriteExternal&&canWriteContact&&canReadContact&&canReadAccounts;

        }

    }
}
