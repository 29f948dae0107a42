/*
 * Sets up a React Native host for tests under Robolectric. An activity is driven to resumed and a
 * ReactApplicationContext is built over the Robolectric application. The context is then told that
 * this activity is in front. module fetches modules by name from YyklPackage, and Result records
 * how a promise was settled and lets a test block until it is.
 */
package com.galvaren.yykl;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.galvaren.yykl.rn.YyklPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the React Native host's part under Robolectric: an activity in front, a context, and the
 * modules that YyklPackage hands over.
 */
public class AppHost {
  /**
   * setup drives the activity through create, start and resume, so a dialog such as the share
   * sheet can be shown over it.
   */
  public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  public final ReactApplicationContext context =
    new ReactApplicationContext(RuntimeEnvironment.getApplication());

  public AppHost() {
    // Without this call getCurrentActivity returns null and share rejects.
    // ShareImageGeneratorModuleTest reverses it with onHostDestroy.
    context.onHostResume(activity);
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T module(String name) {
    // Each lookup builds a new package and new module instances, so two calls never return the
    // same module object.
    for (NativeModule module : new YyklPackage().createNativeModules(context)) {
      if(module.getName().equals(name)) {
        return (T) module;
      }
    }
    // An unknown name throws with the name as message instead of returning null.
    throw new IllegalArgumentException(name);
  }

  /**
   * Stands for the promise JavaScript passes; records what the module settles it with.
   */
  public static class Result implements Promise {
    /**
     * Opened by the first resolve or reject. Later calls only overwrite the fields.
     */
    private final CountDownLatch settled = new CountDownLatch(1);
    /**
     * code stays null on resolve, and toString uses that to tell the two outcomes apart.
     */
    public Object value;
    public String code;
    public String message;

    /**
     * Waits for a promise settled on another thread.
     */
    public Result await() throws InterruptedException {
      // After 30 seconds an AssertionError is thrown, so an unsettled promise fails the test
      // instead of hanging it.
      if(!settled.await(30, TimeUnit.SECONDS)) {
        throw new AssertionError("promise not settled");
      }
      return this;
    }

    @Override
    public String toString() {
      // Example: resolve("success") prints "resolved: success", and reject("500", "x") prints
      // "rejected 500: x".
      return code == null ? "resolved: " + value : "rejected " + code + ": " + message;
    }

    /**
     * Fields are written before countDown, and the latch's ordering makes them visible to a thread
     * returning from await.
     */
    @Override public void resolve(Object value) { this.value = value; settled.countDown(); }
    @Override public void reject(String code, String message) {
      this.code = code;
      this.message = message;
      settled.countDown();
    }
    /**
     * Every reject overload ends in reject(code, message). Overloads without a code use an empty
     * one, and the throwable's message or an empty string fills a missing message.
     */
    @Override public void reject(String code, Throwable e) { reject(code, e.getMessage()); }
    @Override public void reject(String code, String message, Throwable e) { reject(code, message); }
    @Override public void reject(Throwable e) { reject("", e.getMessage()); }
    @Override public void reject(Throwable e, WritableMap userInfo) { reject(e); }
    @Override public void reject(String code, WritableMap userInfo) { reject(code, ""); }
    @Override public void reject(String code, Throwable e, WritableMap userInfo) { reject(code, e); }
    @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message); }
    @Override public void reject(String code, String message, Throwable e, WritableMap userInfo) { reject(code, message); }
    @Override public void reject(String message) { reject("", message); }
  }
}
