/*
 * Fixed ad settings shared by the ad code: an empty test device list and the names of three
 * screens to leave alone.
 */
package ads

object Adutils {
    // Devices that get test ads; none is registered.
    val testDeviceIds = emptyList<String>()

    // Activity.localClassName of screens an app-open ad must not cover
    val excludedActivities = listOf("DummyActivity", "PermissionActivity", "NotificationActivity")
}
