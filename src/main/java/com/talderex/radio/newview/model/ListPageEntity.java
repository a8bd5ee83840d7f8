/*
 * Page payload that holds a list of TypeBlockEntity groups under "groups".
 */
package com.talderex.radio.newview.model;

import java.util.List;

public class ListPageEntity {
    public List<TypeBlockEntity> groups;
}
