package guru.ads.fusion.utils

import android.view.View
import android.view.WindowInsets
import android.view.Window
import guru.ads.fusion.core.banner.BannerShowRequest
import guru.ads.fusion.engine.BannerPosition

object BannerCoordinator {
    /**
     * Pads the banner's container by the system bars' insets on the side where the banner sits
     * (the bottom without a request), so that no bar covers it; the padding follows the insets
     * when they change.
     */
    fun compatWindowInsets(window: Window, container: View, request: BannerShowRequest?) {
        val position = request?.position ?: BannerPosition.bottom
        val apply = { insets: WindowInsets ->
            @Suppress("DEPRECATION")
            val rtl = container.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val left = if (rtl) BannerPosition.end else BannerPosition.start
            val right = if (rtl) BannerPosition.start else BannerPosition.end
            @Suppress("DEPRECATION")
            container.setPadding(
                if (position == left) insets.systemWindowInsetLeft else 0,
                if (position == BannerPosition.top) insets.systemWindowInsetTop else 0,
                if (position == right) insets.systemWindowInsetRight else 0,
                if (position == BannerPosition.bottom) insets.systemWindowInsetBottom else 0,
            )
        }
        window.decorView.rootWindowInsets?.let(apply)
        container.setOnApplyWindowInsetsListener { _, insets ->
            apply(insets)
            insets
        }
    }
}
