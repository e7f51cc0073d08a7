// Stand-in for the BBS mod's renderer: the texture that video is taken from, and the custom render size.
package mchorse.bbs_mod.client;

public class BBSRendering {
    private static final Texture texture = new Texture(1);

    public static Texture getTexture() {
        return texture;
    }

    /** The host renders nothing, so there is no render size to change. */
    public static void setCustomSize(boolean enabled, int width, int height) {
    }

    public static class Texture {
        public final int id;

        public Texture(int id) {
            this.id = id;
        }
    }
}
