/*
 * Registers the app's native modules with React Native. createNativeModules builds a new
 * JumpModule and a new ShareImageGeneratorModule on the given context each time it is called, and
 * no view managers are provided.
 */
package com.galvaren.yykl.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handed to React Native by the app, so that JavaScript finds NativeModules.JumpToApp and
 * NativeModules.ShareImageGenerator.
 */
public class YyklPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    final List<NativeModule> modules = new ArrayList<>();
    // The order of this list does not matter to lookups, since AppHost and React Native find
    // modules by getName.
    modules.add(new JumpModule(reactContext));
    modules.add(new ShareImageGeneratorModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
