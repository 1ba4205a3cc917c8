// Stand-in for AppLovin MAX's MaxReward.
package com.applovin.mediation;

/**
 * A class here; in MAX, MaxReward is an interface.
 */
public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
