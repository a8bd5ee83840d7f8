/*
 * Stand-in for the PandoraEx privacy monitor SDK (not published): the rules for one system API
 * (e.g. "WI#G_SSID") of one module.
 */
package com.tencent.qmethod.pandoraex.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Config {
    public String module;
    public String systemApi;
    public final List<Rule> rules;

    Config(String module, String systemApi, List<Rule> rules) {
        this.module = module;
        this.systemApi = systemApi;
        this.rules = Collections.unmodifiableList(new ArrayList<>(rules));
    }

    Config copy() {
        return new Config(module, systemApi, rules);
    }

    public static final class Builder {
        private String module;
        private String systemApi;
        private final List<Rule> rules = new ArrayList<>();

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder systemApi(String systemApi) {
            this.systemApi = systemApi;
            return this;
        }

        public Builder addRule(Rule rule) {
            rules.add(rule);
            return this;
        }

        public Config build() {
            return new Config(module, systemApi, rules);
        }
    }
}
