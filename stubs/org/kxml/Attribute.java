/*
 * Stand-in for kXML 1's Attribute, which no registry serves: Midlet only
 * declares a variable of this type.
 */
package org.kxml;

public class Attribute {
}
