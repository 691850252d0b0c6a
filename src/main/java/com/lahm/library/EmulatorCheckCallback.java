/*
 * Receives the matched property entries when EmulatorCheckUtil reports an emulator.
 */
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
