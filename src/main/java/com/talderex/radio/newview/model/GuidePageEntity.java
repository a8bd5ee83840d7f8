/*
 * Wraps a list of GuideEntity in a package-private field, so only code in this package can read or
 * set it directly.
 */
package com.talderex.radio.newview.model;

import java.util.List;

public class GuidePageEntity {
    List<GuideEntity> guideEntities;
}
