// Stand-in for Minecraft's PlayerMoveC2SPacket: the player's position and view, sent to the server.
package net.minecraft;

public abstract class class_2828 {
    protected final double field_12889;
    protected final double field_12886;
    protected final double field_12884;
    protected final float field_12887;
    protected final float field_12885;
    protected final boolean field_29179;
    protected final boolean field_29180;

    /**
     * There is only a position flag: Minecraft's packet also flags whether the view changed, and
     * here every packet carries a view.
     */
    protected class_2828(double x, double y, double z, float yaw, float pitch, boolean onGround, boolean changePosition) {
        this.field_12889 = x;
        this.field_12886 = y;
        this.field_12884 = z;
        this.field_12887 = yaw;
        this.field_12885 = pitch;
        this.field_29179 = onGround;
        this.field_29180 = changePosition;
    }

    /** The view only. */
    public static class class_2831 extends class_2828 {
        public class_2831(float yaw, float pitch, boolean onGround) {
            super(0, 0, 0, yaw, pitch, onGround, false);
        }
    }

    /** Position and view. */
    public static class class_2830 extends class_2828 {
        public class_2830(double x, double y, double z, float yaw, float pitch, boolean onGround) {
            super(x, y, z, yaw, pitch, onGround, true);
        }
    }
}
