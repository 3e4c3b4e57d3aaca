/*
 * Login result held in public fields; message starts as "" and userAuthType as -1.
 */
package model.o;

public class LoginInfo {
  public boolean isLogin;
  public String message = "";
  public int userAuthType = -1;
  public LoginInfo() {
  }
}
