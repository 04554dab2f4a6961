package com.alvovo.vadb;

/**
 * The box's ADB service as VirtualMouse holds it; its moves go through VisualAdb directly.
 */
public interface VAdbService {
}
