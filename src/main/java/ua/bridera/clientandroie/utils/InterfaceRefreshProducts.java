/*
 * Declares one parameterless refreshProducts action for implementing classes to supply.
 */
package ua.bridera.clientandroie.utils;

public interface InterfaceRefreshProducts {
    void refreshProducts();
}
