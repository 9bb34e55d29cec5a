// Stand-in for the kaluga library (com.dranoren.kaluga): the permission to read the device's precise
// (GPS) location.
package com.dranoren.kaluga.permissions.location

import android.Manifest

import com.dranoren.kaluga.permissions.base.Permission

class LocationPermission : Permission(listOf(Manifest.permission.ACCESS_FINE_LOCATION))
