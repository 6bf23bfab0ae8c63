// Stand-in for the browser's DOM.characterDataModified event.
package org.jetbrains.wip.protocol.dom;

import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipEventType;

public interface CharacterDataModifiedEventData extends NodeIdentifiable {
  WipEventType<CharacterDataModifiedEventData> TYPE = new WipEventType<CharacterDataModifiedEventData>(CharacterDataModifiedEventData.class);

  String characterData();
}
