/*
 * The MAX forms of the fusion types, each carrying the MAX object it was made from.
 */
package guru.ads.fusion.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.FusionAd
import guru.ads.fusion.engine.FusionError
import guru.ads.fusion.engine.FusionReward

class MaxFusionAd(engineId: Int, adType: AdType, val ad: MaxAd) : FusionAd(engineId, AdPlatform.MAX, adType)

class MaxFusionError(val error: MaxError) : FusionError(error.code, error.message)

class MaxFusionReward(val reward: MaxReward) : FusionReward(reward.label, reward.amount)
