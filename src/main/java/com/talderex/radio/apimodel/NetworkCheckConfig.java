/*
 * Holds a network-check settings object read from JSON through Gson. It has a top-level switch,
 * three timing values, and a nested Config that groups three sets of probe targets. Each target
 * set pairs a threshold with a list of hosts or URLs, and the two host-based sets also carry a
 * ping count. Every value except enabled arrives and stays as a string, and nothing here parses or
 * validates it. The toString methods call into one another, so printing the outer object prints
 * the nested ones too.
 */
package com.talderex.radio.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetworkCheckConfig {


    @Expose
    public boolean enabled;

    @Expose
    @SerializedName ("check_interval")
    public String checkInterval;

    @Expose
    @SerializedName ("delay_time")
    public String delayTime;

    @Expose
    @SerializedName ("retry_interval")
    public String retryInterval;

    @Expose
    public Config config;

    /**
     * Declared as a non-static inner class, like the three target types below, so an instance
     * built with new needs an enclosing NetworkCheckConfig instance.
     */
    public class Config {

        @Expose
        public Page page;

        @Expose
        @SerializedName ("page_domain")
        public PageDomain pageDomain;

        @Expose
        public Cdn cdn;

        @Override
        public String toString() {
            return "Config{" +
                    "page=" + page +
                    ", cdn=" + cdn +
                    '}';
        }
    }

    public class PageDomain {

        @Expose
        public String threshold;

        @Expose
        public List<String> domain;

        @Expose
        @SerializedName ("ping_count")
        public String pingCount;

        @Override
        public String toString() {
            return "PageDomain{" +
                    "threshold='" + threshold + '\'' +
                    ", domain=" + domain +
                    ", pingCount='" + pingCount + '\'' +
                    '}';
        }
    }

    public class Cdn {

        @Expose
        public String threshold;

        @Expose
        public List<String> domain;

        @Expose
        @SerializedName ("ping_count")
        public String pingCount;

        @Override
        public String toString() {
            return "Cdn{" +
                    "threshold='" + threshold + '\'' +
                    ", domain=" + domain +
                    ", pingCount='" + pingCount + '\'' +
                    '}';
        }
    }

    public class Page {

        @Expose
        public String threshold;

        @Expose
        public List<String> url;

        @Override
        public String toString() {
            return "Page{" +
                    "threshold='" + threshold + '\'' +
                    ", url=" + url +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "NetworkCheckConfig{" +
                "enabled=" + enabled +
                ", checkInterval='" + checkInterval + '\'' +
                ", delayTime='" + delayTime + '\'' +
                ", retryInterval='" + retryInterval + '\'' +
                ", config=" + config +
                '}';
    }
}
