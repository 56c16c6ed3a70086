// Stand-in for MaterialStyledDialogs' header Style (com.github.javiersantos.materialstyleddialogs).
package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * Only HEADER_WITH_ICON here; MaterialStyledDialogs also has HEADER_WITH_TITLE.
 */
public enum Style {
    HEADER_WITH_ICON
}
