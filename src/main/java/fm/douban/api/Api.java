package fm.douban.api;

/**
 * Identification of this client towards the radio API, as the Application read it from the
 * manifest: the distribution channel ("android_<version>_<market>") and the client info
 * ("key:value|" pairs), kept for the requests that identify the client.
 */
public class Api {

    private static String sDistributionChannel = "";
    private static String sClientInfo = "";

    public static synchronized void setDistributionChannel(String channel) {
        sDistributionChannel = channel != null ? channel : "";
    }

    public static synchronized String getDistributionChannel() {
        return sDistributionChannel;
    }

    public static synchronized void setClientInfo(String clientInfo) {
        sClientInfo = clientInfo != null ? clientInfo : "";
    }

    public static synchronized String getClientInfo() {
        return sClientInfo;
    }
}
