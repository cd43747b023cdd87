/*
 * Reports whether the app currently holds the contacts-reading and phone-calling permissions,
 * checked against the given context; each check is true only when the permission is granted.
 */
package name.cyvoria.appdialer.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

class PermissionManager(private val context: Context) {

  fun canReadContacts(): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
  }

  fun canCallPhone(): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
  }

}
