package book;

/** Opening book settings as the screens set them; the in-process engine plays without a book. */
public class BookOptions {
    public String path = "";
    public int maxLength = 1000000;
    public boolean preferMainLines;
    public boolean tournamentMode;
    public double random;

    public BookOptions() {
    }

    public BookOptions(BookOptions other) {
        path = other.path;
        maxLength = other.maxLength;
        preferMainLines = other.preferMainLines;
        tournamentMode = other.tournamentMode;
        random = other.random;
    }
}
