/*
 * Tests filming of replays on one shared client whose configured FFmpeg path is an existing
 * program. writeRecording builds recordings that hold W from 1000 ms to a chosen time and dates
 * their files so the list order is known. The first test starts from the screen with MP4 ticked
 * and checks that the video begins only after the 2 s mark and stops with the replay. The second
 * queues a stop ahead of the delayed start, and the third lets the replay end before 2 s.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import com.raltalix.recorder.VideoRecorder;
import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** T2 with FFmpeg (the box ticked asks for video) and T3: BBS films a replay from 2 s in until it ends. */
class VideoTest {
    static Launcher game;

    /** A recording whose replay lasts as long as W is held: from 1000 ms to the given millis. */
    static void writeRecording(String name, long releaseAt, long age) throws Exception {
        // A header block, then one W press and one W release; the last field of each input line is
        // its time in ms.
        Path file = Files.writeString(Path.of("recordings/" + name + ".txt"), "===== 录制起始信息 =====\n"
                + "起始位置: 0.0, 64.0, 0.0\n起始视角: 0.0, 0.0\n飞行模式: false\n鼠标灵敏度: 0.50\n=======================\n"
                + "===== 输入记录开始 =====\n=======================\n"
                + "KEYBOARD|PRESS|按键: W (功能: key.forward)|2026-01-01 00:00:00|1000\n"
                + "KEYBOARD|RELEASE|按键: W (功能: key.forward)|2026-01-01 00:00:05|" + releaseAt + "\n===== 输入记录结束 =====\n");
        // A negative age dates the file in the future: -60,000 puts it a minute ahead, newer than
        // any file already in the folder.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - age));
    }

    @BeforeAll
    static void start() throws Exception {
        // Nothing is cleared here, so files left by other tests may share the folder; the future
        // date keeps video5s first in the list.
        Files.createDirectories(Path.of("recordings"));
        Files.createDirectories(Path.of("config"));
        // The screen reports this path as available, so ticking the box asks for video.
        Files.writeString(Path.of("config/react.properties"), "ffmpeg.path=/bin/true\n");
        game = Launcher.start();
    }

    @Test
    void tickedBoxWithFfmpegFilmsTheReplayFromTwoSecondsInUntilItEnds() throws Exception {
        writeRecording("video5s", 6000, -60_000); // the newest: first in the list
        // (300, 70) picks the first row and (300, 305) ticks the MP4 box.
        game.type("key F10", "wait 100", "move 300 70", "click 0", "move 300 305", "click 0", "show");
        assertThat(game.output()).contains("button \"video5s (0 KB) [green]\" [277, 60, 300, 20]",
                "checkbox ticked \"录制为MP4视频\" [277, 295, 150, 20]", "FFmpeg状态: 可用");

        // One second after the start, the video has not begun.
        game.type("move 300 335", "click 0", "wait 1000", "/react video status");
        assertThat(game.output()).contains("发送重播命令: react replay video5s advanced true true true",
                "[chat] 开始重播动作: video5s (位置归正, 视角归正)，同时录制为MP4", "BBS视频录制状态：已停止")
                .doesNotContain("开始视频录制");

        // By 3.5 s the video is running and the screen has closed.
        game.type("wait 2500", "/react video status", "show");
        assertThat(game.output()).contains("[chat] 🎥 开始视频录制", "BBS视频录制状态：运行中")
                .doesNotContain("[show] screen");

        // By 7.5 s the replay, with W held from 1000 to 6000 ms, is over and the video has stopped
        // with it.
        game.type("wait 4000", "/react video status");
        String end = game.output();
        assertThat(end).contains("重播结束", "[chat] ✅ 停止视频录制", "BBS视频录制状态：已停止");
        Matcher frames = Pattern.compile("已停止 \\| 已录制帧数：(\\d+)").matcher(end);
        assertThat(frames.find()).isTrue();
        // about 3 s of the 5 s replay at 20 frames a second
        assertThat(Integer.parseInt(frames.group(1))).isBetween(1, 85);
        // the delayed start's thread ends once it has run
        assertThat(Thread.getAllStackTraces().keySet()).noneMatch(thread -> thread.getName().startsWith("pool-"));
    }

    @Test
    void stopAfterTheDelayButBeforeTheQueuedStartRuns() throws Exception {
        // W is held from 1000 to 3500 ms, and the file is two hours old so it sorts below video5s.
        writeRecording("video4s", 3500, 7_200_000);
        // Run by command with both resets off and MP4 on; the 1500 ms wait puts the next step just
        // before the 2 s mark.
        game.type("/react replay video4s advanced false false true", "wait 1500");
        // holds the client thread past the 2 s mark, so the start is queued behind this stop
        class_310.method_1551().execute(() -> {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            VideoRecorder.stopRecording();
        });
        // 600 ms lets the held task finish and the stop run before the status query; the last wait
        // gives the queued start time to run and skip.
        game.type("wait 600", "/react video status", "wait 1000");

        assertThat(game.output()).contains("录制请求已取消或已在录制，跳过延迟启动", "BBS视频录制状态：已停止")
                .doesNotContain("开始视频录制");
    }

    @Test
    void replayEndingBeforeTwoSecondsCancelsTheRecording() throws Exception {
        // W is held from 1000 to 2000 ms, so the replay is done before the 2 s start is due.
        writeRecording("video1s", 2000, 3_600_000);
        // 3500 ms passes both the end of the replay and the 2 s mark.
        game.type("/react replay video1s advanced false false true", "wait 3500", "/react video status");

        assertThat(game.output()).contains("[chat] 开始重播动作: video1s (位置不变, 视角不变)，同时录制为MP4",
                "已安排延迟2秒启动视频录制", "重播结束", "已取消延迟启动录制", "BBS视频录制状态：已停止")
                .doesNotContain("开始视频录制");
    }
}
