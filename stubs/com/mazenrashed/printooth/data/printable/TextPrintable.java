// Stand-in for Printooth's TextPrintable (com.mazenrashed.printooth.data.printable): a text with
// its alignment and the new lines after it.
package com.mazenrashed.printooth.data.printable;

public final class TextPrintable implements Printable {
	private final String texto;
	private final int alineacion;
	private final int lineasDespues;

	private TextPrintable(Builder b) {
		texto = b.texto;
		alineacion = b.alineacion;
		lineasDespues = b.lineasDespues;
	}

	@Override
	public String getTextoImpreso() {
		// Alignment is ignored here, unlike Printooth, which sends it to the printer; only the
		// text and its trailing new lines come out.
		StringBuilder sb = new StringBuilder(texto);
		for (int i = 0; i < lineasDespues; i++)
			sb.append('\n');
		return sb.toString();
	}

	public static final class Builder {
		private String texto = "";
		private int alineacion;
		private int lineasDespues;

		public Builder setText(String texto) {
			this.texto = texto == null ? "" : texto;
			return this;
		}

		public Builder setAlignment(int alineacion) {
			this.alineacion = alineacion;
			return this;
		}

		public Builder setNewLinesAfter(int lineas) {
			lineasDespues = lineas;
			return this;
		}

		public TextPrintable build() {
			return new TextPrintable(this);
		}
	}
}
