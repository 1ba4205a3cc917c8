/*
 * Bundles aggregator configs with an optional show timeout in seconds and an optional dynamic
 * floor price flag, usable wherever a StrategyConfig is expected.
 */
package guru.ads.fusion.engine

import androidx.annotation.Keep
import java.io.Serializable
import l5.c_2 as SerializedName

@Keep
data class MabInterstitialConfig(
    @SerializedName("aggregator_configs") val aggregatorConfigs: List<AggregatorConfig>,
    @SerializedName("show_timeout_second") val showTimeoutInSecond: Double?,
    @SerializedName("experimental_dynamic_fp")
    val experimentalDynamicFloorPrice: Boolean?,
) : Serializable, StrategyConfig
