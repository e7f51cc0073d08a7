// Stand-in for Minecraft's ClientPlayerEntity: position, view, abilities, hotbar and chat.
// Chat lines are printed to standard output.
package net.minecraft;

public class class_746 {
    public final class_634 field_3944;
    private final class_1656 abilities = new class_1656();
    private final class_1661 inventory = new class_1661();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public class_746(class_634 networkHandler, double x, double y, double z) {
        this.field_3944 = networkHandler;
        this.x = x;
        this.y = y;
        this.z = z;
        networkHandler.join(this);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[chat] " + message.method_27661());
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** Turns the view as the mouse does: 0.15 degrees a unit, the pitch kept within ±90. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        yaw += (float) cursorDeltaX * 0.15F;
        pitch = Math.max(-90.0F, Math.min(90.0F, pitch + (float) cursorDeltaY * 0.15F));
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /** Tells the server of changed abilities; the integrated server shares them with the client. */
    public void method_7355() {
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /** The host has no physics: the player stands on the ground unless flying. */
    public boolean method_24828() {
        return !abilities.field_7479;
    }
}
