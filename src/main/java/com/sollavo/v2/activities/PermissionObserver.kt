/*
 * Reacts to each permission check result from the view model: true starts the system content
 * picker for images, and false asks the user for storage read access.
 */
package com.sollavo.v2.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.sollavo.v2.models.RegistrationViewModel

/**
 * With the read permission the image picker opens; without it the permission is requested.
 */
class PermissionObserver(private val activity: Activity) : Observer<Boolean> {
    override fun onChanged(isGranted: Boolean) {
        if (isGranted) {
            activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RegistrationViewModel.RC_PICK_IMAGE)
        } else {
            // handlePermissionsResult accepts only RC_READ_PERMISSION, so this code must match it
            // for a grant to reopen the picker.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), RegistrationViewModel.RC_READ_PERMISSION)
        }
    }
}
