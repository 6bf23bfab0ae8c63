// Stand-in for the browser's DOM.Node.
package org.jetbrains.wip.protocol.dom;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The protocol's DOM.Node carries more fields, such as localName, childNodeCount and
 * backendNodeId, which this stub cannot read.
 */
public interface NodeValue {
  int nodeId();
  int nodeType();
  String nodeName();
  String nodeValue();
  String documentURL();
  String publicId();
  @Nullable
  String systemId();
  String internalSubset();
  String name();
  String value();
  @Nullable
  List<String> attributes();
  @Nullable
  List<NodeValue> children();
}
