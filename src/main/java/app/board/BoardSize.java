/*
 * Board dimensions as a value: width and height are set only by the constructor, and equals,
 * hashCode and toString all derive from that pair, so it works as a map key.
 */
package app.board;

/**
 * Holds the width and the height as an integer that represents the board dimensions.
 */
public final class BoardSize {
    private int width;
    private int height;

    public BoardSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object otherObjet) {
        if (otherObjet instanceof BoardSize) {
            BoardSize otherBoardSize = (BoardSize) otherObjet;
            return (this.width == otherBoardSize.width && this.height == otherBoardSize.height);
        }
        return false;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public int hashCode() {
        // Example: 8 by 8 gives 8*32713+8 = 261712; distinct pairs can still share a hash, and
        // equals tells them apart.
        return this.width * 32713 + this.height;
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
