// Stand-in for the MoPub SDK, not served here: the app never initialises MoPub, so there is no personal-info manager.
package com.mopub.common

import com.mopub.common.privacy.PersonalInfoManager

object MoPub {
    fun getPersonalInformationManager(): PersonalInfoManager? = null
}
