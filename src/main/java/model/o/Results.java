/*
 * Package-private holder of user fields under public capitalized names, with Age also
 * package-private. toString lowercases the labels, prints age last and prints it without quotes.
 */
package model.o;

class Results {
    public String Uid;
    public String Token;
    public String Name;
    public String Email;
    public String Country;
    /**
     * Age is an int, so it is 0 when unset.
     */
    int Age;
    public String Photo;
    public String Fbid;
    public String CreatedDateTime;

    @Override
    public String toString() {
        return "Results{" +
                "uid='" + Uid + '\'' +
                ", token='" + Token + '\'' +
                ", name='" + Name + '\'' +
                ", email='" + Email + '\'' +
                ", country='" + Country + '\'' +
                ", photo='" + Photo + '\'' +
                ", fbid='" + Fbid + '\'' +
                ", date='" + CreatedDateTime + '\'' +
                ", age=" + Age +
                '}';
    }
}
