// Stand-in for the debugger's virtual machine of a debugged program.
package org.jetbrains.debugger;

public interface Vm {
}
