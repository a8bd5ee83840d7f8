// Stand-in for the Huawei HMS ads SDK (an ad service, not rebuilt): the parameters of an ad request.
package com.huawei.hms.ads;

public class AdParam {
    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
