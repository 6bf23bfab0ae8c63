// Stand-in for the IDE's application service registry and settings store. A service is created on
// first use; one with @State loads its state then and saves it on request, as XML properties.
package com.intellij.openapi.components;

import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

public class ServiceManager {
  private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new HashMap<Class<?>, Class<?>>();
  private static final Map<Class<?>, Object> SERVICES = new LinkedHashMap<Class<?>, Object>();

  @Nullable
  public static synchronized <T> T getService(Class<T> serviceClass) {
    Object service = SERVICES.get(serviceClass);
    Class<?> implementation = IMPLEMENTATIONS.get(serviceClass);
    if (service == null && implementation != null) {
      if (SERVICES.containsKey(serviceClass)) {
        throw new IllegalStateException("Cyclic dependency of service " + serviceClass.getName());
      }
      SERVICES.put(serviceClass, null);
      try {
        service = instantiate(implementation);
      }
      finally {
        if (service == null) {
          SERVICES.remove(serviceClass);
        }
        else {
          SERVICES.put(serviceClass, service);
        }
      }
      loadState(service);
    }
    return serviceClass.cast(service);
  }

  public static synchronized void register(Class<?> serviceInterface, Class<?> implementation) {
    // Implementations come only from this call, while the IDE reads them from plugin descriptors.
    IMPLEMENTATIONS.put(serviceInterface, implementation.asSubclass(serviceInterface));
  }

  public static synchronized void reset() {
    SERVICES.clear();
    IMPLEMENTATIONS.clear();
  }

  // Uses the constructor with the most parameters and passes application services to it.
  public static <T> T instantiate(Class<T> aClass) {
    Constructor<?> constructor = aClass.getDeclaredConstructors()[0];
    for (Constructor<?> candidate : aClass.getDeclaredConstructors()) {
      constructor = candidate.getParameterCount() > constructor.getParameterCount() ? candidate : constructor;
    }
    Object[] args = new Object[constructor.getParameterCount()];
    for (int i = 0; i < args.length; i++) {
      args[i] = getService(constructor.getParameterTypes()[i]);
      if (args[i] == null) {
        throw new IllegalStateException("No service " + constructor.getParameterTypes()[i].getName() + " for " + aClass.getName());
      }
    }
    try {
      constructor.setAccessible(true);
      return aClass.cast(constructor.newInstance(args));
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new IllegalStateException(e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  // A state bean's stored fields are its strings, ints and booleans that are not static, final or transient.
  @SuppressWarnings("unchecked")
  private static void loadState(Object service) {
    State state = service.getClass().getAnnotation(State.class);
    if (state != null && file(state).isFile()) {
      PersistentStateComponent<Object> component = (PersistentStateComponent<Object>)service;
      // The bean's class is taken from getState(), so getState() must return a bean before any
      // load. The IDE finds the state class from the component's type argument instead.
      Object bean = instantiate(component.getState().getClass());
      Properties properties = new Properties();
      try (InputStream in = new FileInputStream(file(state))) {
        // The file is read as Java XML properties keyed by state name and field name, not as the
        // IDE's component XML, so settings files written by the IDE cannot be loaded here.
        properties.loadFromXML(in);
        for (Field field : fields(bean)) {
          String value = properties.getProperty(state.name() + "." + field.getName());
          Class<?> type = field.getType();
          if (value != null) {
            field.set(bean, type == String.class ? value : type == int.class ? Integer.valueOf(value) : Boolean.valueOf(value));
          }
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot load " + state.name(), e);
      }
      component.loadState(bean);
    }
  }

  public static synchronized void saveStates() {
    for (Object service : SERVICES.values()) {
      State state = service == null ? null : service.getClass().getAnnotation(State.class);
      if (state != null) {
        File file = file(state);
        Properties properties = new Properties();
        Object bean = ((PersistentStateComponent<?>)service).getState();
        try {
          if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
              properties.loadFromXML(in);
            }
          }
          for (Field field : fields(bean)) {
            if (field.get(bean) != null) {
              properties.setProperty(state.name() + "." + field.getName(), String.valueOf(field.get(bean)));
            }
          }
          file.getParentFile().mkdirs();
          try (OutputStream out = new FileOutputStream(file)) {
            properties.storeToXML(out, null);
          }
        }
        catch (Exception e) {
          throw new IllegalStateException("Cannot save " + state.name(), e);
        }
      }
    }
  }

  private static File file(State state) {
    // $APP_CONFIG$ becomes the config folder itself, where the IDE uses its options subfolder. No
    // other macro is expanded, and only the first storage is used.
    return new File(state.storages()[0].file().replace("$APP_CONFIG$", PathManager.getConfigPath()));
  }

  private static List<Field> fields(Object bean) {
    List<Field> fields = new ArrayList<Field>();
    for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        Class<?> type = field.getType();
        field.setAccessible(true);
        if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT)) == 0 &&
            (type == String.class || type == int.class || type == boolean.class)) {
          fields.add(field);
        }
      }
    }
    return fields;
  }
}
