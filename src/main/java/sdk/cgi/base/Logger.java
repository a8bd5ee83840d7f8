package sdk.cgi.base;

import com.tencent.blackkey.component.logger.L;

/**
 * The CGI layer's log, written to the app's log.
 */
public final class Logger {
    public static final Logger instance = new Logger();

    private Logger() {
    }

    public void info(String tag, String msg) {
        L.i(tag, msg);
    }

    public void warn(String tag, String msg) {
        L.warn(tag, msg);
    }
}
