package guru.ads.fusion.utils

/**
 * Holds the UID2 token that ad requests carry.
 */
object AdsHelper {
    @JvmField
    var uid2Token: String? = null

    fun getUid2Token(): String? = uid2Token

    /**
     * Keeps a non-blank token and returns true; a blank one is refused with false.
     */
    fun setUid2Token(token: String): Boolean {
        if (token.isBlank()) return false
        uid2Token = token
        return true
    }
}
