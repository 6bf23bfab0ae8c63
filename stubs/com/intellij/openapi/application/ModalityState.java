// Stand-in for the IDE's modality state; the host shows no modal dialogs.
package com.intellij.openapi.application;

public class ModalityState {
  private static final ModalityState ANY = new ModalityState();

  public static ModalityState any() {
    return ANY;
  }
}
