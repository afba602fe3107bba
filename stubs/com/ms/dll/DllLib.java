/*
 * Stand-in for com.ms.dll.DllLib, a class of an old vendor Java VM that no registry serves. It
 * holds only the member RKey calls; the native body is in stubs/rkey.c, which RKey loads.
 */
package com.ms.dll;

public class DllLib {
    public static native String ptrToStringAnsi(int ptr);
}
