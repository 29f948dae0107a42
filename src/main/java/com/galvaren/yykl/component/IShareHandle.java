/*
 * Callbacks the share popup uses to report cancelling, a chosen target app's component, or the
 * "more" option.
 */
package com.galvaren.yykl.component;

public interface IShareHandle {
  void hideHandle();
  void shareHandle(String pkg, String cls);
  void otherShareHandle();
}
