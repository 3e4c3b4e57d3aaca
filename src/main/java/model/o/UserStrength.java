/*
 * Declares no fields; only a public no-argument constructor.
 */
package model.o;

public class UserStrength {
    public UserStrength() {
    }
}
