/*
 * Empties the recordings folder before starting the game, so F9 first finds nothing. It then
 * records an empty older file and a newer one that holds W. F9 must pick newer and refuse while it
 * runs, and F10 must stop the replay and let W go.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.io.File;
import org.junit.jupiter.api.Test;

/** E4: key F9 replays the newest recording on disk, or says there is none; F10 stops a replay. */
class ReplayKeysTest {
    @Test
    void f9ReplaysNewestOnDiskAndF10StopsIt() throws Exception {
        File[] old = new File("recordings").listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        Launcher game = Launcher.start();
        game.type("key F9");
        game.type("key F10");
        assertThat(game.output()).contains("[chat] [React] 没有找到录制文件", "[chat] [React] 当前没有在重播");

        game.type("/react record older", "/react stop", "/react record newer", "wait 60", "press W", "wait 3000",
                "release W", "wait 60", "/react stop");
        game.type("key F9");
        // The second F9 comes while newer is still holding W, so it must be refused.
        game.type("key F9", "wait 60", "show");
        assertThat(game.output()).contains("[chat] [React] 开始重播: newer", "[chat] [React] 已经在重播中",
                "[show] held: W (key.forward)");

        game.type("key F10", "wait 60", "show");
        game.type("key F10");
        assertThat(game.output()).contains("[chat] [React] 重播已停止", "[show] held: nothing", "[chat] [React] 当前没有在重播");
    }
}
