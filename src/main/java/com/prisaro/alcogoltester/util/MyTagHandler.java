package com.prisaro.alcogoltester.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags of the penalty texts where Html.fromHtml leaves them to a tag handler:
 * each list item starts a new line with a bullet.
 */
public class MyTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tags match in either case. Only an opening li writes text, so each item starts on a new
        // bulleted line, and a closing ul ends the list with a newline.
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                output.append("\n\u2022 ");
            }
        } else if (tag.equalsIgnoreCase("ul") && !opening) {
            output.append("\n");
        }
    }
}
