/*
 * Stand-in for the PandoraEx privacy monitor SDK (not published): what to do with a system API
 * call in one scene ("before", "back", "normal"), e.g. "ban".
 */
package com.tencent.qmethod.pandoraex.api;

public final class Rule {
    public final String scene;
    public final String strategy;

    private Rule(String scene, String strategy) {
        this.scene = scene;
        this.strategy = strategy;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String scene;
        private String strategy;

        public Builder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder strategy(String strategy) {
            this.strategy = strategy;
            return this;
        }

        public Rule build() {
            return new Rule(scene, strategy);
        }
    }
}
