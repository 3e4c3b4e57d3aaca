/*
 * Holds a display label and a URL, each readable through a getter; only the url field is final.
 */
package app.store;

public class LinkEntry {
	private String label;
	private final String url;

	public LinkEntry(String label, String url) {
		this.label = label;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}
}
