/*
 * Compact contact entry with a name, phone, status and type, behind the two-letter getters and
 * setters na, ph, st and ty that set the stored keys.
 */
package model.o;

public class RecentUserTiny {
  private String name;
  private String phone;
  private int status;
  private int type;

  public String getNa() {
    return name;
  }

  public String getPh() {
    return phone;
  }

  public int getSt() {
    return status;
  }

  public int getTy() {
    return type;
  }

  public void setNa(String name) {
    this.name = name;
  }

  public void setPh(String phone) {
    this.phone = phone;
  }

  public void setSt(int status) {
    this.status = status;
  }

  public void setTy(int type) {
    this.type = type;
  }
}
