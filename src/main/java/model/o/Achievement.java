/*
 * Mutable record with a public boolean isPV and a public uid string.
 */
package model.o;

public class Achievement {
	public boolean isPV;
	public String uid;

	public Achievement() {
	}
}
