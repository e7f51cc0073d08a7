/*
 * Replays a saved recording against the running client on its own timeline. startReplay loads the
 * file through InputManager and can put back the recorded position, flying state and view. It then
 * sends the player's current position and view to the server and arms the static timeline fields.
 * The END_CLIENT_TICK listener from initialize calls playDueRecords, which plays every record
 * whose offset has elapsed and calls stopReplay after the last one. stopReplay releases what the
 * replay still holds and ends the video recording the replay started.
 */
package com.raltalix.input;

import com.raltalix.recorder.VideoRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2828;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 输入重播器，按录制时的时间轴重播InputManager保存的输入记录
 */
@Environment(EnvType.CLIENT)
public class InputReplayer {
    private static final Logger LOGGER = LoggerFactory.getLogger(InputReplayer.class);

    /**
     * Guards initialize so the tick listener is registered once; a second listener would run
     * playDueRecords twice per tick.
     */
    private static boolean initialized = false;
    private static boolean isReplaying = false;
    /**
     * Defaults for the one-argument startReplay; changing them does not affect a replay already
     * running.
     */
    private static boolean resetPositionOnReplay = true;
    private static boolean resetViewOnReplay = true;

    /**
     * Records of the current replay in file order; nextRecordIndex points at the first record not
     * yet played.
     */
    private static List<InputRecord> replayRecords = new ArrayList<>();
    private static int nextRecordIndex = 0;
    /**
     * A record is due when its timestamp minus firstRecordTime is at most the wall-clock
     * milliseconds since replayStartTime.
     */
    private static long replayStartTime = 0;
    private static long firstRecordTime = 0;
    /**
     * Replaced by the value in each loaded file; every mouse move is scaled from it.
     */
    private static float recordedMouseSensitivity = 0.5f;

    // 重播中按下、尚未释放的按键（键盘按键与鼠标按键），结束时统一释放
    private static final List<class_3675.class_306> heldKeys = new ArrayList<>();
    /**
     * Native button numbers pressed through NativeInputController and not yet released.
     */
    private static final List<Integer> heldNativeButtons = new ArrayList<>();

    /**
     * 注册客户端tick监听器（仅一次），每tick重播到期的记录
     */
    public static void initialize() {
        if (initialized) return;
        initialized = true;
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (isReplaying) {
                playDueRecords(client);
            }
        });
    }

    public static boolean isReplaying() {
        return isReplaying;
    }

    /**
     * 按配置的位置/视角重置选项开始重播
     */
    public static void startReplay(String filename) throws IOException {
        startReplay(filename, resetPositionOnReplay, resetViewOnReplay);
    }

    /**
     * 开始重播：加载录制文件，还原起始场景，然后按时间轴播放
     */
    public static void startReplay(String filename, boolean resetPosition, boolean resetView) throws IOException {
        // Recording is checked first, so when both states apply the recording message wins. Both
        // checks come before loading, so a refused call changes nothing.
        if (InputManager.isRecording()) {
            throw new IllegalStateException("正在录制中，无法开始重播");
        }
        if (isReplaying) {
            throw new IllegalStateException("已经在重播中");
        }

        // A load failure throws here, before any player or replay state is touched.
        InputManager.RecordingData data = InputManager.loadRecording(filename);

        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (resetPosition) {
            player.method_5814(data.startPos.field_1352, data.startPos.field_1351, data.startPos.field_1350);
            player.method_31549().field_7479 = data.startFlying;
            player.method_7355();
        }
        if (resetView) {
            player.method_36456(data.startYaw);
            player.method_36457(data.startPitch);
        }
        // 把还原后的位置与视角发给服务端
        player.field_3944.method_52787(new class_2828.class_2830(player.method_23317(), player.method_23318(),
                player.method_23321(), player.method_36454(), player.method_36455(), player.method_24828()));

        // The packet above uses the player's current position and view, so it is sent even when
        // both resets are off. The timeline fields are set only after the start scene is restored.
        replayRecords = data.records;
        nextRecordIndex = 0;
        recordedMouseSensitivity = data.mouseSensitivity;
        // With no records, firstRecordTime is 0 and the first tick finds nextRecordIndex already
        // at the size, so the replay stops at once.
        firstRecordTime = replayRecords.isEmpty() ? 0 : replayRecords.get(0).getTimestampMillis();
        // Taken after loading and restoring, so the time spent there does not count as elapsed
        // replay time.
        replayStartTime = System.currentTimeMillis();
        isReplaying = true;
        LOGGER.info("开始重播: {}，共 {} 条记录（位置重置: {}，视角重置: {}）",
                filename, replayRecords.size(), resetPosition, resetView);

        VideoRecorder.startReplayRecording();
    }

    /**
     * 停止重播：释放重播中按下的按键，结束由重播启动的视频录制
     */
    public static void stopReplay() {
        // Returns quietly when idle, so both the tick path and a manual stop can call it.
        if (!isReplaying) return;

        // Each held key is released with the same method_1416 call that pressKey uses to press it,
        // so no key stays down after an early stop.
        for (class_3675.class_306 key : heldKeys) {
            class_304.method_1416(key, false);
        }
        heldKeys.clear();
        for (int button : heldNativeButtons) {
            NativeInputController.mouseRelease(button);
        }
        heldNativeButtons.clear();

        VideoRecorder.stopReplayRecording();
        VideoRecorder.resetRecordingRequest();
        isReplaying = false;
        // nextRecordIndex counts the records played, so an early stop logs fewer than the total.
        LOGGER.info("重播结束，已播放 {}/{} 条记录", nextRecordIndex, replayRecords.size());
    }

    private static void playDueRecords(class_310 client) {
        // Example: records stamped 1000 and 1200 have offsets 0 and 200. The first plays on the
        // first tick, the second on the first tick at least 200 ms later.
        long elapsed = System.currentTimeMillis() - replayStartTime;
        // Plays every due record in one tick, so a slow tick catches up instead of falling behind.
        while (nextRecordIndex < replayRecords.size()
                && replayRecords.get(nextRecordIndex).getTimestampMillis() - firstRecordTime <= elapsed) {
            InputRecord record = replayRecords.get(nextRecordIndex++);
            // A record that fails is logged and skipped; the index has already moved past it, so
            // the replay goes on.
            try {
                play(client, record);
            } catch (Exception e) {
                LOGGER.warn("重播记录失败: {}", record, e);
            }
        }
        // True as soon as the last record has played, so the replay stops in that same tick.
        if (nextRecordIndex >= replayRecords.size()) {
            stopReplay();
        }
    }

    private static void play(class_310 client, InputRecord record) {
        boolean press = "PRESS".equals(record.getAction());
        if ("KEYBOARD".equals(record.getType()) && (press || "RELEASE".equals(record.getAction()))) {
            // 详情格式: 按键: NAME (功能: TRANSLATION_KEY)
            String details = record.getDetails();
            // Takes the text between the last "(功能: " and the final character, so "按键: W (功能:
            // key.forward)" gives key.forward.
            String translationKey = details.substring(details.lastIndexOf("(功能: ") + "(功能: ".length(), details.length() - 1);
            // Every binding with that translation key is pressed or released on its bound key.
            // method_1428 gives that key's name, such as key.keyboard.r.
            for (class_304 keyBinding : client.field_1690.field_1839) {
                if (keyBinding.method_1431().equals(translationKey)) {
                    pressKey(class_3675.method_15981(keyBinding.method_1428()), press);
                }
            }
        } else if ("MOUSE".equals(record.getType()) && (press || "RELEASE".equals(record.getAction()))) {
            // The saved name, for example Right Button, is compared with each mouse button's
            // display name up to GLFW_MOUSE_BUTTON_LAST. The first match is used, and an unknown
            // name plays nothing.
            String buttonName = record.getDetails().substring("按键: ".length());
            for (int button = 0; button <= GLFW.GLFW_MOUSE_BUTTON_LAST; button++) {
                class_3675.class_306 mouseKey = class_3675.class_307.field_1672.method_1447(button);
                if (!mouseKey.method_27445().getString().equals(buttonName)) continue;
                if (useNativeInput()) {
                    if (press) {
                        NativeInputController.mousePress(button);
                        heldNativeButtons.add(button);
                    } else {
                        NativeInputController.mouseRelease(button);
                        // The Integer cast makes remove drop that value, not the element at that
                        // index.
                        heldNativeButtons.remove((Integer) button);
                    }
                } else {
                    pressKey(mouseKey, press);
                }
                break;
            }
        } else if (record.isMouseMove()) {
            // A move whose details do not parse gives null and is skipped.
            double[] delta = record.parseJingHaoRelativeMove();
            if (delta == null) return;
            double recordedFactor = sensitivityFactor(recordedMouseSensitivity);
            if (useNativeInput()) {
                // 原生模式：按录制时与当前灵敏度之比缩放鼠标位移
                double scale = recordedFactor / sensitivityFactor(client.field_1690.method_42495().method_41753());
                NativeInputController.moveMouseRelative((int) Math.round(delta[0] * scale), (int) Math.round(delta[1] * scale));
            } else {
                // 兼容模式：按录制时的灵敏度直接转动视角
                client.field_1724.method_5872(delta[0] * recordedFactor, delta[1] * recordedFactor);
            }
        } else if ("MOUSE".equals(record.getType()) && "SCROLL".equals(record.getAction())) {
            // 详情格式: 横向滚动: X _ 纵向滚动: Y（保存时"|"被替换为"_"）
            String details = record.getDetails();
            // Only the vertical amount is used: "横向滚动: 0.00 _ 纵向滚动: -1.00" gives -1.0, and the
            // horizontal part is ignored.
            double vertical = Double.parseDouble(details.substring(details.indexOf("纵向滚动:") + "纵向滚动:".length()).trim());
            client.field_1724.method_31548().method_7373(vertical);
        }
    }

    /**
     * heldKeys may list a key twice; each release removes one entry, and stopReplay releases
     * whatever is left.
     */
    private static void pressKey(class_3675.class_306 key, boolean press) {
        class_304.method_1416(key, press);
        if (press) {
            class_304.method_1420(key);
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }

    /**
     * When this is false, buttons go through pressKey and moves turn the player directly.
     */
    private static boolean useNativeInput() {
        return NativeInputController.hasNativeSupport() && !NativeInputController.isInFullscreen();
    }

    /**
     * 鼠标灵敏度对应的视角转动系数 (s*0.6+0.2)^3*8
     */
    private static double sensitivityFactor(double sensitivity) {
        // Example: 0.5 gives 0.5^3 * 8 = 1.0, and 1.0 gives 0.8^3 * 8 = 4.096.
        double f = sensitivity * 0.6 + 0.2;
        return f * f * f * 8.0;
    }

    /**
     * Setters and getters for the defaults that the one-argument startReplay reads.
     */
    public static void setResetPositionOnReplay(boolean enabled) {
        resetPositionOnReplay = enabled;
    }

    public static void setResetViewOnReplay(boolean enabled) {
        resetViewOnReplay = enabled;
    }

    public static boolean getResetPositionOnReplay() {
        return resetPositionOnReplay;
    }

    public static boolean getResetViewOnReplay() {
        return resetViewOnReplay;
    }
}
