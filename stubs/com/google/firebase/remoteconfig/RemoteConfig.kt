// Stand-in for Firebase Remote Config, not served here: with no config server every fetch fails, so no value is ever activated.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}

class FirebaseRemoteConfig private constructor() {
    private val activated = HashMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) = Task<Void?>(true)

    // The defaults apply only to reads after a successful fetch, and none succeeds here.
    fun setDefaultsAsync(resourceId: Int) = Task<Void?>(true)

    fun fetchAndActivate() = Task<Boolean>(false)

    fun getBoolean(key: String) = activated[key].toBoolean()

    fun getLong(key: String) = activated[key]?.toLongOrNull() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()
        fun getInstance() = instance
    }
}
