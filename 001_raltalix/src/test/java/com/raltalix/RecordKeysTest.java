/*
 * Uses a fresh game to check the F7 and F8 keys. F7 starts a recording with a generated name and
 * refuses a second start. F8 saves, and a second F8 reports that nothing is recording. The saved
 * file must hold the W press and release.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** E3 keys F7 and F8; also E4: F9 replays the recording F7 made. */
class RecordKeysTest {
    @Test
    void f7RecordsF8SavesAndF7RefusesWhileRecordingOrReplaying() throws Exception {
        Launcher game = Launcher.start();
        game.type("key F7");
        // The generated name is recording_ plus eight and six digits; it is captured to check the
        // save path and the replay message.
        Matcher started = Pattern.compile("\\[chat] \\[React] 开始录制: (recording_\\d{8}_\\d{6})\\R").matcher(game.output());
        assertThat(started.find()).isTrue();
        String name = started.group(1);

        game.type("press W", "wait 60", "key F7", "wait 2000", "release W", "wait 60");
        game.type("key F8");
        game.type("key F8");
        assertThat(game.output()).contains("[chat] [React] 已经在录制中，请先停止当前录制",
                "[chat] [React] 录制已停止，保存为: recordings/" + name + ".txt", "[chat] [React] 当前没有在录制");
        assertThat(Files.readString(Path.of("recordings", name + ".txt")))
                .contains("KEYBOARD|PRESS|按键: W (功能: key.forward)", "KEYBOARD|RELEASE|按键: W (功能: key.forward)");

        // F9 replays this recording, so the F7 right after it must be refused.
        game.type("key F9");
        game.type("key F7");
        assertThat(game.output()).contains("[chat] [React] 开始重播: " + name, "[chat] [React] 正在重播中，无法开始录制");
    }
}
