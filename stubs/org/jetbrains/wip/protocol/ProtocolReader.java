// Stand-in for the debugger's protocol reader, which reads each message as one of the protocol interfaces.
package org.jetbrains.wip.protocol;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class ProtocolReader {
  // nameValues: field name, value, ...; each interface method returns its field
  public static <T> T read(final Class<T> type, Object... nameValues) {
    final Map<String, Object> fields = new HashMap<String, Object>();
    for (int i = 0; i < nameValues.length; i += 2) {
      fields.put((String)nameValues[i], nameValues[i + 1]);
    }
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() != Object.class) {
          return fields.get(name);
        }
        return name.equals("equals") ? (Object)(proxy == args[0]) : name.equals("hashCode") ? (Object)System.identityHashCode(proxy) : fields.toString();
      }
    }));
  }
}
