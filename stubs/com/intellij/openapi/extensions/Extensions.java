// Stand-in for the IDE's extension registry; the extensions of a point are created on first use.
package com.intellij.openapi.extensions;

import com.intellij.openapi.components.ServiceManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Extensions {
  private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();
  private static final Map<String, List<Class<?>>> CLASSES = new HashMap<String, List<Class<?>>>();
  private static final Map<String, List<Object>> INSTANCES = new HashMap<String, List<Object>>();

  @SuppressWarnings("unchecked")
  public static synchronized <T> T[] getExtensions(ExtensionPointName<T> name) {
    return instances(name.getName()).toArray((T[])Array.newInstance(TYPES.get(name.getName()), 0));
  }

  public static synchronized void registerExtensionPoint(String name, Class<?> type) {
    TYPES.put(name, type);
    CLASSES.put(name, new ArrayList<Class<?>>());
  }

  /**
   * A class registered after the point's extensions were first read is not added to them, unlike
   * the IDE, where it shows up in later reads.
   */
  public static synchronized void registerExtension(String name, Class<?> implementation) {
    point(name).add(implementation.asSubclass(TYPES.get(name)));
  }

  public static synchronized void addExtension(String name, Object extension) {
    instances(name).add(TYPES.get(name).cast(extension));
  }

  public static synchronized void reset() {
    TYPES.clear();
    CLASSES.clear();
    INSTANCES.clear();
  }

  private static List<Class<?>> point(String name) {
    if (!CLASSES.containsKey(name)) {
      throw new IllegalStateException("Unknown extension point " + name);
    }
    return CLASSES.get(name);
  }

  private static List<Object> instances(String name) {
    if (!INSTANCES.containsKey(name)) {
      List<Object> instances = new ArrayList<Object>();
      for (Class<?> aClass : point(name)) {
        instances.add(ServiceManager.instantiate(aClass));
      }
      INSTANCES.put(name, instances);
    }
    return INSTANCES.get(name);
  }
}
