/*
 * Holds the package's custom C2D_MESSAGE permission name as a string constant.
 */
package net.peldafen.alex.soundboard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.peldafen.alex.soundboard.permission.C2D_MESSAGE";
    }
}
