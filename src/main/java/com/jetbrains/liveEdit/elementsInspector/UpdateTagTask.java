/*
 * Base for queued updates of one page node, identified by its node id. Two tasks are equal when
 * they are of the same class and target the same node.
 */
package com.jetbrains.liveEdit.elementsInspector;

import com.intellij.openapi.editor.RangeMarker;

import java.util.List;

import org.jetbrains.wip.protocol.NodeIdentifiable;

abstract class UpdateTagTask implements NodeIdentifiable {
  final int nodeId;

  UpdateTagTask(int nodeId) {
    this.nodeId = nodeId;
  }

  @Override
  public int nodeId() {
    return nodeId;
  }

  public abstract void update(RangeMarker rangeMarker, List<RangeMarker> unformatted);

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && ((UpdateTagTask)other).nodeId == nodeId;
  }
}
