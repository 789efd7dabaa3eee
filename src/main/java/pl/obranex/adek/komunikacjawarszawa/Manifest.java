/*
 * Holds one permission name constant, scoped under this app's package name.
 */
package pl.obranex.adek.komunikacjawarszawa;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="pl.obranex.adek.komunikacjawarszawa.permission.MAPS_RECEIVE";
    }
}
