package com.michael.cdbc.utils;

/**
 * The same short logger as {@link com.talderex.radio.utils.L}, under this library's name.
 */
public class L extends com.talderex.radio.utils.L {
}
