/*
 * Declares three parameterless actions that an implementing class must provide.
 */
package ua.bridera.clientandroie.utils;

public interface InterfaceExtra {
    void makeExtraQR();
    void makeExtraMyLocation();
    void makeExtraLastOperation();
}
