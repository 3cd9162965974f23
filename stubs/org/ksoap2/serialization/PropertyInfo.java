// Stand-in for ksoap2, written for this project: property type info (only passed to Marshal.readInstance).
package org.ksoap2.serialization;

/**
 * Empty here, unlike ksoap2's PropertyInfo, which holds a property's name, type, namespace and
 * value.
 */
public class PropertyInfo {
}
