// Stand-in for Printooth's DefaultPrinter (com.mazenrashed.printooth.data.printer): only the
// alignment constant the app reads through the Kotlin-style Companion.
package com.mazenrashed.printooth.data.printer;

public final class DefaultPrinter {
	public static final Companion Companion = new Companion();

	private DefaultPrinter() {
	}

	public static final class Companion {
		private Companion() {
		}

		public int getALIGNMENT_LEFT() {
			return 0;
		}
	}
}
