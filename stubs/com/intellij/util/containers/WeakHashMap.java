// Stand-in for the IDE's weak-keyed map.
package com.intellij.util.containers;

public class WeakHashMap<K, V> extends java.util.WeakHashMap<K, V> {
}
