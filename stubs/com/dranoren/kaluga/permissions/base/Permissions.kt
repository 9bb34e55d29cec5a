// Stand-in for the kaluga library (com.dranoren.kaluga): runtime permissions, read from Android's
// permission state.
package com.dranoren.kaluga.permissions.base

import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.dranoren.kaluga.base.AndroidHost

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * A permission the app asks for: the manifest permissions that stand for it, all of which Android
 * must grant.
 */
abstract class Permission(internal val manifestPermissions: List<String>)

class Permissions {

    private fun isGranted(permission: Permission): Boolean =
        permission.manifestPermissions.all {
            ContextCompat.checkSelfPermission(AndroidHost.application, it) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Whether [permission] is granted, read now and again each time an activity resumes.
     */
    fun granted(permission: Permission): Flow<Boolean> =
        AndroidHost.activityResumes.map { isGranted(permission) }.distinctUntilChanged()
}
