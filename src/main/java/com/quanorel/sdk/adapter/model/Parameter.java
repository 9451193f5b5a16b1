/*
 * Holds an ad unit string and a list of int-array sizes, both set once by the constructor.
 */
package com.quanorel.sdk.adapter.model;

import java.util.List;

public class Parameter {
    public final String adunit;
    public final List<int[]> sizes;

    public Parameter(String adunit, List<int[]> sizes) {
        this.adunit = adunit;
        this.sizes = sizes;
    }
}
