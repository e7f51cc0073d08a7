/*
 * Tests code that needs no running game: InputReplayer's neighbours InputRecord, InputManager,
 * ConfigManager and the native controllers. It covers InputRecord's data-line format,
 * relative-move parsing and VLQ coding, and InputManager.loadRecording on a hand-written file. It
 * also covers ConfigManager reading and writing config/react.properties, and both native
 * controllers reporting no support here.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import com.raltalix.config.ConfigManager;
import com.raltalix.input.InputManager;
import com.raltalix.input.InputRecord;
import com.raltalix.input.NativeInputController;
import com.raltalix.input.NativeMouseController;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B16: InputRecord, loading a recording, ConfigManager and the native input controllers. */
class OtherClassesTest {
    @BeforeAll
    static void writeConfig() throws Exception {
        // Written before any test, so ConfigManager first reads a non-numeric frame rate and a
        // valid width.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/react.properties"), "video.frame_rate=fast\nvideo.width=1280\n");
    }

    @Test
    void dataLineRoundTripAndBadLines() {
        InputRecord record = new InputRecord("MOUSE", "SCROLL", "横向滚动: 0.00 | 纵向滚动: 1.00", "2026-01-01 00:00:00", 42);
        // The "|" inside the scroll details becomes "_" when written, so the details stay one
        // field; the timestamp round-trips as 42.
        InputRecord read = InputRecord.fromDataString(record.toDataString());

        assertThat(read.toDataString()).isEqualTo("MOUSE|SCROLL|横向滚动: 0.00 _ 纵向滚动: 1.00|2026-01-01 00:00:00|42");
        assertThat(read.getTimestampMillis()).isEqualTo(42);
        // A line with four fields, or with a fifth field that is not a number, gives null.
        assertThat(InputRecord.fromDataString("MOUSE|MOVE|相对位移: 1, 2|now")).isNull();
        assertThat(InputRecord.fromDataString("MOUSE|MOVE|相对位移: 1, 2|now|soon")).isNull();
    }

    @Test
    void relativeMovesInTheNewAndOldFormats() {
        assertThat(move("相对位移: 2.60, -1.40").parseJingHaoRelativeMove()).containsExactly(2.6, -1.4);
        // Rounding 2.6, -1.4 gives 3, -1, followed by two zeros for the reference point that this
        // format lacks.
        assertThat(move("相对位移: 2.60, -1.40").parseRoundedJingHaoRelativeMove()).containsExactly(3, -1, 0, 0);
        // The older format adds a reference point after a "|"; its move still reads 3, 4.
        assertThat(move("相对位移: 3,4|参考点: 5,6").parseRoundedJingHaoRelativeMove()).startsWith(3, 4);
        assertThat(move("相对位移: x, 1").parseJingHaoRelativeMove()).isNull();
        // Move-looking details in a SCROLL record do not parse as a move.
        assertThat(new InputRecord("MOUSE", "SCROLL", "相对位移: 1, 1").parseJingHaoRelativeMove()).isNull();
    }

    private static InputRecord move(String details) {
        return new InputRecord("MOUSE", "MOVE", details);
    }

    @Test
    void vlqEncodesAndDecodes() {
        // 300 is 10 0101100 in binary. The low seven bits, 0x2C, get the continuation bit to give
        // 0xAC, and 300 >> 7 = 2 follows.
        assertThat(InputRecord.encodeVLQ(300)).containsExactly(0xAC, 0x02);
        assertThat(InputRecord.decodeVLQ(InputRecord.encodeVLQ(-1))).isEqualTo(-1);
        assertThat(InputRecord.decodeVLQ(new byte[0])).isZero();
        // Five continuation bytes followed by another byte are expected to decode to zero.
        assertThat(InputRecord.decodeVLQ(new byte[] {-1, -1, -1, -1, -1, 1})).isZero();
    }

    @Test
    void loadRecordingReadsTheHeaderAndSkipsWhatIsNoRecord() throws Exception {
        Files.createDirectories(Path.of("recordings"));
        // The header gives the start scene, and only lines between the start and end markers are
        // read. Lines that are not records, such as the duration and sampling lines, are skipped.
        // The record after the end marker is dropped, so only timestamps 5 and 9 load.
        Files.writeString(Path.of("recordings/b16.txt"), """
                ===== 录制起始信息 =====
                起始位置: 1.500000, 2.000000, -3.250000
                起始视角: 90.000000, -45.500000
                飞行模式: true
                鼠标灵敏度: 0.75
                =======================
                ===== 输入记录开始 =====
                录制时长: 10ms
                =======================
                采样频率: 125Hz

                KEYBOARD|PRESS|按键: W (功能: key.forward)|t|5
                not a record
                MOUSE|MOVE|相对位移: 1.00, 2.00|t|9
                ===== 输入记录结束 =====
                KEYBOARD|RELEASE|按键: W (功能: key.forward)|t|12
                """);
        InputManager.RecordingData data = InputManager.loadRecording("b16");

        assertThat(data.records).extracting(InputRecord::getTimestampMillis).containsExactly(5L, 9L);
        assertThat(new double[] {data.startPos.field_1352, data.startPos.field_1351, data.startPos.field_1350, data.startYaw,
                data.startPitch, data.mouseSensitivity}).containsExactly(1.5, 2.0, -3.25, 90.0, -45.5, 0.75);
        assertThat(data.startFlying).isTrue();
    }

    @Test
    void configKeepsValuesInItsFileAndDefaultsABadOne() throws Exception {
        // The bad value fast falls back to 60, and both setters are expected to write their keys
        // into the same file.
        assertThat(ConfigManager.getFrameRate()).isEqualTo(60);
        assertThat(ConfigManager.getVideoWidth()).isEqualTo(1280);
        ConfigManager.setFfmpegPath("/opt/ffmpeg");
        ConfigManager.setFrameRate(30);

        assertThat(Files.readString(Path.of("config/react.properties"))).contains("ffmpeg.path=/opt/ffmpeg", "video.frame_rate=30");
    }

    @Test
    void nativeInputOnlyOnWindows() {
        // With the flag on, press and release must still return without error where native support
        // is absent.
        NativeMouseController.setGlobalEnabled(true);
        NativeMouseController.mousePress(0);
        NativeMouseController.mouseRelease(0);

        assertThat(NativeInputController.hasNativeSupport()).isFalse();
        assertThat(NativeMouseController.hasNativeSupport()).isFalse();
    }
}
