/*
 * Marks a handler for the dispatcher's web URL list; it adds nothing, but its type selects the
 * registerHandler overload that stores it there.
 */
package com.talderex.radio.component.webview;

public abstract class UrlHandler extends UriHandler {
}
