// Stand-in for Printooth's Printable (com.mazenrashed.printooth.data.printable): what the stand-in
// Printing writes out.
package com.mazenrashed.printooth.data.printable;

public interface Printable {
	/**
	 * Gives text here; Printooth's Printable gives printer bytes instead.
	 */
	String getTextoImpreso();
}
