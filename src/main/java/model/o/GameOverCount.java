/*
 * Wraps one int counter c, which is 0 unless the constructor or setter supplies another value.
 */
package model.o;

public class GameOverCount {
	int c;

	public GameOverCount(int c) {
		this.c = c;
	}

	public GameOverCount() {
	}

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}
}
