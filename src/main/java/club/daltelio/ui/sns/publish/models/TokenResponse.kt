/*
 * Wraps one TokenInfo, with no generated equals since it is not a data class.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

class TokenResponse(var tokenInfo: TokenInfo) : NoProguard {

}
