// Stand-in for Amazon APS's DTBAdNetworkInfo.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }

    public DTBAdNetwork getAdNetwork() {
        return network;
    }
}
