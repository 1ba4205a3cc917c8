// Stand-in for Amazon APS's MRAIDPolicy.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    AUTO_DETECT, DFP, CUSTOM, NONE
}
