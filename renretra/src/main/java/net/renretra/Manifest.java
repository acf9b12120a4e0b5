/*
 * Holds the name of this app's C2DM message permission as a constant.
 */
package net.renretra;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "net.renretra.permission.C2D_MESSAGE";
    }
}
