/*
 * Serializable record of one entry in a contribution ranking: the rank, the user's display name
 * and the contribution amount. The values are set in the constructor and only read afterwards.
 */
package com.garlavia;

import java.io.Serializable;

public class ContributionRankUser implements Serializable {
    private int rank;
    private String name;
    private int contribution;

    public ContributionRankUser(int rank, String name, int contribution) {
        this.rank = rank;
        this.name = name;
        this.contribution = contribution;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public int getContribution() {
        return contribution;
    }
}
