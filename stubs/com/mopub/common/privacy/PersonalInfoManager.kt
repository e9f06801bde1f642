// Stand-in for MoPub's PersonalInfoManager, not served here: it keeps the consent it is given.
package com.mopub.common.privacy

class PersonalInfoManager {
    var canCollectPersonalInformation = false
        private set

    fun grantConsent() {
        canCollectPersonalInformation = true
    }

    fun revokeConsent() {
        canCollectPersonalInformation = false
    }
}
