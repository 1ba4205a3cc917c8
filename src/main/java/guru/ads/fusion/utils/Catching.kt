package guru.ads.fusion.utils

/**
 * Runs catchBlock and returns its result; a throw is handed to catchResultSupplier and gives false.
 */
fun catching(catchBlock: () -> Boolean, catchResultSupplier: (Throwable) -> Unit = {}): Boolean {
    return try {
        catchBlock()
    } catch (e: Throwable) {
        catchResultSupplier(e)
        false
    }
}

/**
 * The form with the block as a trailing lambda; a throw gives false.
 */
fun catching(catchBlock: () -> Boolean): Boolean = catching(catchBlock, {})
