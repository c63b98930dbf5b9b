/*
 * Pairs a server address with the markets it serves, so that the same pair is pinged once.
 */
package com.drateto.sdk.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One server address and the market it serves, as one ping pair.
 */
public final class SiteFilterBean {
    public final List<String> markets = new ArrayList<>();
    public String ips;

    public SiteFilterBean(String market, String ip) {
        markets.add(market);
        ips = ip;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans are equal when their markets lists (order included) and ips match. Changing
        // markets after the bean is put in a hash set changes its hash.
        return o instanceof SiteFilterBean && markets.equals(((SiteFilterBean) o).markets)
                && Objects.equals(ips, ((SiteFilterBean) o).ips);
    }

    @Override
    public int hashCode() {
        return Objects.hash(markets, ips);
    }
}
