/*
 * Reads DOM trees and JSON arrays. It finds a direct child by attribute value, joins an element's
 * trimmed text children, gathers that text for every descendant with a tag name, reads an
 * attribute, and copies a JSONArray into a String array. A missing node or attribute yields null.
 */
package com.cysalor.internal.device;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("WeakerAccess")
public final class XmlUtils {

    /**
     * Converts JSONArray items to String array.
     * <p>
     * Result:
     * 1. Empty array if passed JSONArray is NULL
     * 2. NULL if reading any item fails
     * 3. String[] copy of passed JSONArray otherwise
     *
     * @param jsonArray items set
     * @return items set as String array
     */
    public static String[] toStringArray(@Nullable JSONArray jsonArray) {
        if (jsonArray == null) {
            return new String[0];
        }
        try {
            // Sized once from the array length. A JSONException on any item drops the partial
            // copy.
            final String[] strings = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                strings[i] = jsonArray.getString(i);
            }
            return strings;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Looks only at direct children, not deeper descendants, and returns the first child whose
     * attribute equals attributeValue. Text and other nodes without attributes are skipped, and
     * null comes back when nothing matches.
     */
    public static Element findChildByAttribute(final Element e, final String attributeName, final String attributeValue) {

        final NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final NamedNodeMap attrs = children.item(i).getAttributes();
            if (attrs != null) {
                final Node attr = attrs.getNamedItem(attributeName);
                if (attr != null) {
                    // equals is called on attributeValue, so a null attributeValue throws
                    // NullPointerException as soon as a child carries the attribute.
                    if (attributeValue.equals(attr.getNodeValue())) {
                        return (Element) children.item(i);
                    }
                }
            }
        }

        return null;
    }

    public static String getTextContent(final Node el) {
        if (el == null) {
            return null;
        }

        final NodeList children = el.getChildNodes();
        String text = null;
        final StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < children.getLength(); i++) {
            // Every child is cast to CharacterData, so the node must hold only text or CDATA
            // children; an element child throws ClassCastException.
            final String trim = ((CharacterData) children.item(i)).getData().trim();
            // Whitespace-only pieces are skipped and the rest are joined with no separator, so "
            // ab " and "cd" give "abcd". When nothing remains, the result is null rather than "".
            if (trim.length() != 0) {
                textBuilder.append(trim);
                text = textBuilder.toString();
            }
        }

        return text;
    }

    public static String getChildText(final Element el, final String name) {
        // getElementsByTagName searches every descendant in document order. item(0) is null when
        // there is no match, and getTextContent turns that into null.
        return getTextContent(el.getElementsByTagName(name).item(0));
    }

    public static List<String> getAllChildTexts(final Element el, final String name) {
        final NodeList items = el.getElementsByTagName(name);
        // No matches gives null rather than an empty list. Matches without text are left out, so
        // the returned list can still be empty.
        if (items.getLength() == 0) {
            return null;
        }

        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getLength(); i++) {
            final String text = getTextContent(items.item(i));
            if (text != null) {
                texts.add(text);
            }
        }

        return texts;
    }

    public static String getAttributeValue(final Node el, final String name) {
        String attVal = null;
        if (el != null) {
            // el must be an Element, because other node types return null from getAttributes.
            final Node att = el.getAttributes().getNamedItem(name);
            if (att != null) {
                attVal = att.getNodeValue();
            }
        }
        return attVal;
    }
}
