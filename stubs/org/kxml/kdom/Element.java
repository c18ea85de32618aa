/*
 * Stand-in for kXML 1's Element, which no registry serves: a view of a kxml2
 * kdom element.
 */
package org.kxml.kdom;

import org.kxml2.kdom.Node;

public class Element {

    /** kXML 1's number for an element child, as Midlet reads it; any other child is 0 here */
    private static final int ELEMENT = 4;

    private final org.kxml2.kdom.Element element;

    Element(org.kxml2.kdom.Element element) {
        this.element = element;
    }

    public int getChildCount() {
        return element.getChildCount();
    }

    public int getType(int index) {
        return element.getType(index) == Node.ELEMENT ? ELEMENT : 0;
    }

    /** An Element for an element child, else the child's text */
    public Object getChild(int index) {
        Object child = element.getChild(index);
        return child instanceof org.kxml2.kdom.Element ? new Element((org.kxml2.kdom.Element) child) : child;
    }

    public Element getElement(int index) {
        return (Element) getChild(index);
    }

    /** The text this element holds */
    public String getText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.isText(i)) {
                text.append(element.getText(i));
            }
        }
        return text.toString();
    }
}
