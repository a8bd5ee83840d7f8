// Stand-in for the PrivacySentry library (JitPack only): remembers whether the user has seen and accepted the
// privacy policy; the host app reports it with updatePrivacyShow().
package com.yl.lib.sentry.hook;

public class PrivacySentry {

    public static final class Privacy {
        public static final Privacy INSTANCE = new Privacy();

        private volatile boolean privacyShown;

        private Privacy() {
        }

        public boolean hasShowPrivacy() {
            return privacyShown;
        }

        public void updatePrivacyShow() {
            privacyShown = true;
        }
    }
}
