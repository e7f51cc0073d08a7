/*
 * Drives one shared client through the recording screen. Ten empty recordings and a config that
 * names an FFmpeg path which does not exist are written before the client starts. Typed input then
 * pages, searches, selects and replays. Each test splits the captured output on the "[show]
 * player" line that opens every show, so the n-th piece holds what the n-th show printed. The
 * second test first finds replay blocked by the missing FFmpeg, then sets a working path and a
 * delay and replays with video, then unticks MP4 and sets the delay to zero, checking the
 * properties file after each step.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B14 and B8: the recording screen, and the replay defaults it sends. */
class ScreenTest {
    /**
     * Started once for the class, so both tests share its screen state and its output buffer,
     * which output() empties on each call.
     */
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // listFiles gives null when the folder is missing, and only files directly inside are
        // deleted, which is enough for the flat folder written below.
        File[] old = new File("recordings").listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        Files.createDirectories(Path.of("recordings"));
        String[] names = {"s01", "s02", "s03", "s04", "s05", "s06", "s07", "s08", "s09", "Other"};
        for (int i = 0; i < names.length; i++) {
            // Modification times are 1,000,000 ms apart, so s01 is oldest and Other newest, and
            // the list runs Other, s09 … s01; page 1 holds eight rows 24 px apart (y 100 to 268),
            // leaving s02 and s01 for page 2.
            Files.writeString(Path.of("recordings/" + names[i] + ".txt"), "").toFile().setLastModified(1_000_000L * (i + 1));
        }
        Files.createDirectories(Path.of("config"));
        // An FFmpeg that is missing while MP4 recording is on is what blocks the first replay
        // attempt in the second test.
        Files.writeString(Path.of("config/react.properties"), "ffmpeg.path=/no/ffmpeg\nreplay.record_as_mp4=true\n");
        game = Launcher.start();
    }

    @Test
    void searchPagesAndSelection() throws Exception {
        // (500, 305) falls inside the next-page button at [482, 297, 100, 20] and (300, 110)
        // inside the first row at y 100 to 120; the 1 ms wait lets at least one more tick run
        // after F10.
        game.type("key F10", "wait 1", "show", "move 500 305", "click 0", "show", "move 300 65", "click 0", "type oTh",
                "show", "move 300 110", "click 0", "show", "key ESCAPE", "show");

        // shows[0] is what was printed before the first show, so shows[1] to shows[5] match the
        // five shows in order.
        String[] shows = game.output().split("\\[show\\] player");
        assertThat(shows[1]).contains("button \"Other (0 KB)\" [277, 100", "button \"s03 (0 KB)\" [277, 268",
                "button \"上一页 (1/2)\" [272, 297, 100, 20] inactive");
        // Page 2 has two files and one empty inactive slot, and its next-page button is inactive.
        assertThat(shows[2]).contains("button \"s02 (0 KB)\" [277, 100", "button \"s01 (0 KB)\" [277, 124",
                "button \"\" [277, 148, 300, 20] inactive", "button \"上一页 (2/2)\"", "button \"下一页\" [482, 297, 100, 20] inactive");
        // The filter "oTh" matches Other regardless of case and leaves a single page; the start
        // button stays inactive until a file is picked.
        assertThat(shows[3]).contains("button \"Other (0 KB)\" [277, 100", "button \"\" [277, 124, 300, 20] inactive",
                "上一页 (1/1)", "button \"开始重播\" [272, 389, 100, 20] inactive");
        // The start button's line ends right after its bounds, so now that Other is selected it is
        // neither inactive nor focused.
        assertThat(shows[4]).contains("button \"Other (0 KB) [green]\"", "text \"已选择: Other\"", "button \"开始重播\" [272, 389, 100, 20]\n");
        // show prints a screen only while one is open, so ESCAPE has closed it.
        assertThat(shows[5]).doesNotContain("screen");
    }

    @Test
    void replayFromTheScreenWithFfmpegDelayAndMp4() throws Exception {
        // Both reset options are switched off by command, so the replay command later ends in
        // false false; (300, 399) lies inside the start button at y 389 to 409.
        game.type("/react config resetPosition false", "/react config resetView false", "key F10", "wait 1",
                "move 300 110", "click 0", "move 300 399", "click 0", "show");
        String out = game.output();
        // With MP4 on and FFmpeg missing, the click shows an error and starts no replay.
        assertThat(out).contains("[chat] 重播时输入动作位置重置: 关闭", "[chat] 重播时输入动作视角重置: 关闭",
                "text \"❌ 未找到FFmpeg，视频录制不可用，请先配置路径\"").doesNotContain("开始重播动作");

        // (300, 30) focuses the field holding the FFmpeg path; twelve backspaces are more than
        // enough to clear the ten characters of "/no/ffmpeg".
        game.type("move 300 30", "click 0");
        game.type(Collections.nCopies(12, "key BACKSPACE").toArray(new String[0]));
        // After /bin/true is typed, the clicks and keys that follow leave the delay slider at 1
        // second, as the next show confirms. The second start click falls during that delay, while
        // the button is inactive.
        game.type("type /bin/true", "move 510 30", "click 0", "move 510 352", "click 0", "key BACKSPACE", "type 1", "show",
                "move 300 399", "click 0", "show", "click 0", "wait 2500", "/react video status", "show");
        out = game.output();
        // The start begins a 1-second countdown and greys the button; the status query 2500 ms
        // later finds the recording already stopped.
        assertThat(out).contains("text \"✅ FFmpeg可用\"", "slider 0.03 \"重播延迟: 1秒\"", "⏰ 重播将在 1 秒后开始...",
                "button \"开始重播\" [272, 389, 100, 20] inactive", "发送重播命令: react replay Other advanced false false true",
                "BBS视频录制状态：已停止", "text \"✅ 重播已启动（含视频）\"");
        // lastIndexOf picks the final show, where the button is active again and keeps focus from
        // the clicks.
        assertThat(out.substring(out.lastIndexOf("[show] player"))).contains("button \"开始重播\" [272, 389, 100, 20] focused");
        // the empty recording's replay ends at once, and the video it started stops with it
        assertThat(out).containsOnlyOnce("开始重播动作: Other (位置不变, 视角不变)，同时录制为MP4")
                .containsSubsequence("开始重播动作", "🎥 开始视频录制", "✅ 停止视频录制", "BBS视频录制状态：已停止");
        // The path, the delay and the MP4 choice are all written back to the properties file.
        assertThat(Files.readString(Path.of("config/react.properties")))
                .contains("ffmpeg.path=/bin/true", "replay.delay_seconds=1", "replay.record_as_mp4=true");

        // (300, 377) unticks the MP4 box and (281, 352) puts the slider at its left end; the 1600
        // ms wait covers a replay with no delay.
        game.type("move 300 377", "click 0", "wait 1", "move 281 352", "click 0", "move 300 399", "click 0", "wait 1", "show",
                "wait 1600", "show");
        String[] shows = game.output().split("\\[show\\] player");
        // The command's last flag is now false, so no video is asked for.
        assertThat(shows[0]).contains("发送重播命令: react replay Other advanced false false false");
        assertThat(shows[1]).contains("checkbox unticked", "slider 0.00 \"重播延迟: 0秒\"", "✅ 重播已启动（无视频）");
        // By the third show the screen has closed.
        assertThat(shows[2]).doesNotContain("screen");
        assertThat(Files.readString(Path.of("config/react.properties"))).contains("replay.delay_seconds=0", "replay.record_as_mp4=false");
    }
}
