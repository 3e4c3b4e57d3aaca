/*
 * Mutable holder for board data: two int index arrays and a list of ImageViews, each set and read
 * through plain accessors. The setters store the given references, so later changes to an array or
 * list show through.
 */
package app.core;

import android.widget.ImageView;

import java.util.List;

public class BoardState {

    private int[] firstIndexes;

    private int[] secondIndexes;

    private List<ImageView> imageViews;

    public int[] getFirstIndexes() {
        return firstIndexes;
    }

    public int[] getSecondIndexes() {
        return secondIndexes;
    }

    public List<ImageView> getImageViews() {
        return imageViews;
    }

    public void setFirstIndexes(int[] firstIndexes) {
        this.firstIndexes = firstIndexes;
    }

    public void setSecondIndexes(int[] secondIndexes) {
        this.secondIndexes = secondIndexes;
    }

    public void setImageViews(List<ImageView> imageViewList) {
        this.imageViews = imageViewList;
    }
}
