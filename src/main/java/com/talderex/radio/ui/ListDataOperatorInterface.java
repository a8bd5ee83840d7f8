/*
 * Supplies list items three ways: an initial batch, older items from a start value and newer items
 * from a start value. Each can fail with an IOException or an ApiError.
 */
package com.talderex.radio.ui;

import com.talderex.api.ApiError;

import java.io.IOException;
import java.util.List;

public interface ListDataOperatorInterface<T> {
    //init
    public List<T> getInitData() throws IOException, ApiError;

    //old
    public List<T> getOldData(int start) throws IOException, ApiError;

    //latest
    public List<T> getLatestData(int start) throws IOException, ApiError;
}
