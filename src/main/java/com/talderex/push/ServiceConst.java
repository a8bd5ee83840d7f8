package com.talderex.push;

import java.nio.charset.Charset;

/**
 * Constants shared by the push client and service.
 */
public interface ServiceConst {
    Charset CHARSET_UTF8 = Charset.forName("UTF-8");
}
