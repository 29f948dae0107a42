/*
 * Immutable description of one share target: a numeric id, a label, a package and activity class,
 * and an icon resource. The only mutable part is the installed flag, which the share popup sets
 * during its own setup.
 */
package com.galvaren.yykl.component;

class ShareItem {
  private int tid;
  private String name;
  private String pkg;
  private String cls;
  private int res;
  private boolean installed;

  public ShareItem(int tid, String name, String pkg, String cls, int res) {
    this.tid = tid;
    this.name = name;
    this.pkg = pkg;
    this.cls = cls;
    this.res = res;
  }

  public int getTid() {
    return tid;
  }

  public String getName() {
    return name;
  }

  public String getPkg() {
    return pkg;
  }

  public String getCls() {
    return cls;
  }

  public int getRes() {
    return res;
  }

  public boolean isInstalled() {
    return installed;
  }

  public void setInstalled(boolean installed) {
    this.installed = installed;
  }
}
