package com.prisaro.alcogoltester.util;

/**
 * A spinner entry: the text shown to the user and the value (a percentage, volume or code) that
 * stands behind it.
 */
public class StringWithTag {
    public String string;
    public Object tag;

    public StringWithTag(String string, Object tag) {
        this.string = string;
        this.tag = tag;
    }

    /**
     * An ArrayAdapter shows each entry by toString, so only the text is displayed, never the tag.
     */
    @Override
    public String toString() {
        return string;
    }
}
