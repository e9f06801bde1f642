// Stand-in for MoPub's PersonalInfoManager, not served here: MoPub is never initialised, so nothing is collected.
package com.mopub.common.privacy

class PersonalInfoManager {
    fun grantConsent() {}

    fun revokeConsent() {}
}
