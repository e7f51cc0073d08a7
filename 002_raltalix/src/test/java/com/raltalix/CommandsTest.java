/*
 * Runs one game for three checks. /react clear must delete media files from both recording folders
 * and empty the current history. /react video must toggle the BBS mod's video recorder and report
 * its state, and /react ffmpeg-status must report FFmpeg.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B7, B9 and B10: clear, the BBS video commands and the FFmpeg status. */
class CommandsTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start();
    }

    @Test
    void clearDeletesRecordingsAndMediaAndTheHistory() throws Exception {
        // Empties recordings first, so the deletion counts depend only on the files made below.
        File[] old = new File("recordings").listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        Files.createDirectories(Path.of("config/bbs/movies"));
        for (String name : new String[] {"recordings/a.mp4", "recordings/b.mp3", "recordings/keep.json", "config/bbs/movies/c.mp4"}) {
            Files.writeString(Path.of(name), "");
        }
        // Clear runs while b7 is recording with D held, so the saved b7.txt must hold no records.
        // D is released only after stop.
        game.type("/react record b7", "wait 60", "press D", "wait 60", "/react clear", "/react stop", "release D");

        assertThat(Files.readString(Path.of("recordings/b7.txt"))).doesNotContain("KEYBOARD").contains("记录数量: 0");
        game.type("/react clear");
        // The first clear runs before b7.txt exists and is expected to delete the two media files
        // in recordings plus the movie. The second deletes b7.txt, and keep.json stays.
        assertThat(game.output()).containsSubsequence("共删除 3 个文件", "共删除 1 个文件");
        assertThat(new File("recordings").list()).containsExactly("keep.json");
        assertThat(new File("config/bbs/movies").list()).isEmpty();
    }

    @Test
    void videoTogglesTheBbsRecorderAndReportsIt() throws Exception {
        game.type("/react video toggle", "wait 300", "/react video status", "/react video toggle", "wait 60",
                "/react video status");

        String out = game.output();
        assertThat(out).containsSubsequence("[chat] 🎥 开始视频录制", "BBS视频录制状态：运行中 | 已录制帧数：",
                "[chat] ✅ 停止视频录制", "BBS视频录制状态：已停止");
        // Cuts the frame count out of the running status line and expects more than three frames
        // after the wait.
        assertThat(Integer.parseInt(out.replaceAll("(?s).*已录制帧数：(\\d+) \\| 纹理ID：1.*已停止.*", "$1"))).isGreaterThan(3);

        // Nulls the BBS client's static videoRecorder so toggle and status reach their no-recorder
        // messages, then puts the object back.
        Field recorder = Class.forName("mchorse.bbs_mod.BBSModClient").getDeclaredField("videoRecorder");
        recorder.setAccessible(true);
        Object bbs = recorder.get(null);
        recorder.set(null, null);
        game.type("/react video toggle", "/react video status");
        recorder.set(null, bbs);
        assertThat(game.output()).contains("[chat] ❌ 无法获取视频录制器 [red]", "[chat] ❌ 无法检测到视频录制器 [red]");
    }

    @Test
    void ffmpegStatus() throws Exception {
        game.type("/react ffmpeg-status");

        assertThat(game.output()).contains("[chat] 🔧 FFmpeg可用");
    }
}
