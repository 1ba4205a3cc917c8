/*
 * Carries the same fields as the interstitial config: the aggregator list, a nullable show timeout
 * in seconds and a nullable floor price flag, as a StrategyConfig.
 */
package guru.ads.fusion.engine

import androidx.annotation.Keep
import java.io.Serializable
import l5.c_2 as SerializedName

@Keep
data class MabRewardedConfig(
    @SerializedName("aggregator_configs") val aggregatorConfigs: List<AggregatorConfig>,
    @SerializedName("show_timeout_second") val showTimeoutInSecond: Double?,
    @SerializedName("experimental_dynamic_fp")
    val experimentalDynamicFloorPrice: Boolean?,
) : Serializable, StrategyConfig
