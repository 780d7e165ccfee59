/*
 * Accumulates CSS declarations as "name: value; " pairs for an inline style attribute.
 */
package nl.bririlio.android.viva.common;

class StyleBuilder {
	private final StringBuilder styles = new StringBuilder();

	public void addProperty(String property, String value) {
		styles.append(property);
		styles.append(": ");
		styles.append(value);
		styles.append("; ");
	}

	@Override
	public String toString() {
		return styles.toString();
	}
}
