// Stand-in for Minecraft's TextRenderer (type only: the host draws text as plain strings).
package net.minecraft;

public class class_327 {
}
