package com.talderex.radio.utils;

/**
 * The downloader's name for {@link com.talderex.radio.util.NetworkUtils}.
 */
public class NetworkUtils extends com.talderex.radio.util.NetworkUtils {
}
