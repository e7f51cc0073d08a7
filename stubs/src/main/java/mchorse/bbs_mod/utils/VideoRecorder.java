// Stand-in for the BBS mod's video recorder: toggled on and off, it counts the frames it takes.
// It writes no video: the host renders nothing.
package mchorse.bbs_mod.utils;

public class VideoRecorder {
    private boolean recording;
    private int counter;
    private int textureId;

    public VideoRecorder() {
    }

    /** Starts recording the given texture at the given size, or stops a recording that runs. */
    public void toggleRecording(int textureId, int width, int height) {
        if (recording) {
            recording = false;
        } else {
            this.textureId = textureId;
            this.counter = 0;
            recording = true;
        }
    }

    public void frame() {
        if (recording) {
            counter++;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public int getCounter() {
        return counter;
    }

    public int getTextureId() {
        return textureId;
    }
}
