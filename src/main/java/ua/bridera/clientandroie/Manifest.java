/*
 * Declares the app-specific MAPS_RECEIVE permission name as a string constant.
 */
package ua.bridera.clientandroie;

final public class Manifest {
    final public static class permission {
        final public static String MAPS_RECEIVE = "ua.bridera.clientandroie.permission.MAPS_RECEIVE";
    }
}
