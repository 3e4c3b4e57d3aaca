/*
 * Holds private profile fields and declares no constructor or accessors.
 */
package model.o;

public class MyUser_new {
  private String fbId;
  private String provider;
  private String country;
  private String name;
  private String email;
  private String photoUrl;
  private String _id;
}
