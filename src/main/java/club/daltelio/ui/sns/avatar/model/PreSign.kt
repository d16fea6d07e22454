package club.daltelio.ui.sns.avatar.model

import club.daltelio.baselibrary.model.NoProguard

/**
 * Answer of the upload pre-sign call: the URL the file is PUT to, and the remote path that is then
 * registered as the avatar.
 */
class PreSign(
    var uploadUrl: String = "",
    var remotePath: String = ""
) : NoProguard
