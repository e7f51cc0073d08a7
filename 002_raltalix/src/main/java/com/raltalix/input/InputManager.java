/*
 * Records in-game keyboard and mouse input into one shared thread-safe list while a recording is
 * active, saves it as a UTF-8 text file with a header of start values, and reads such files back.
 * registerListeners installs a per-tick scan of keyBinding states and, once the client starts,
 * wraps the window's GLFW button, cursor and scroll callbacks so the previous callbacks still run
 * first. Every captured event passes through addInputRecord, which stores it only while recording
 * is on, replay is off and the chat filter lets it through. startRecording clears the shared state
 * and captures the start values; stopRecording adds releases for held keys, writes the file and
 * resets the cursor reference. Cursor motion is stored as deltas from the last recorded position,
 * sampled at most every 8 ms with a 0.5 pixel dead zone.
 */
package com.raltalix.input;

import com.raltalix.React;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_243;
import net.minecraft.class_2828;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_442;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;

/**
 * 输入管理器，负责记录键盘鼠标输入以及保存/加载记录
 * <br><b>相对位移累加 - 基于鼠标位移的鲁棒性指令记录</b>
 */
@Environment(EnvType.CLIENT)
public class InputManager {

    /**
     * 输入记录列表（线程安全）
     * 用于存储所有输入事件
     */
    private static final List<InputRecord> inputHistory = new CopyOnWriteArrayList<>();

    /**
     * 事件监听器注册标志
     * 防止重复注册事件监听器
     */
    private static boolean listenersRegistered = false;

    /**
     * 录制状态标志
     * true表示正在录制
     */
    private static boolean isRecording = false;

    /**
     * 当前录制文件名
     * 保存录制内容的文件路径
     */
    private static String currentRecordingFile = null;

    /**
     * 录制开始时间戳
     * 用于计算录制时长和时间戳
     */
    private static long recordingStartTime = 0;

    /**
     * 录制开始时的玩家位置（场景还原核心）
     * 包含X、Y、Z坐标
     */
    private static class_243 recordingStartPos = class_243.field_1353;

    /**
     * 录制开始水平视角（场景还原核心）
     * 单位：度
     */
    private static float recordingStartYaw = 0;

    /**
     * 录制开始垂直视角（场景还原核心）
     * 单位：度（-90 ~ 90）
     */
    private static float recordingStartPitch = 0;

    /**
     * 录制开始时的飞行模式（场景还原核心）
     * true表示飞行模式
     */
    private static boolean recordingStartFlying = false;

    /**
     * 录制开始时的鼠标灵敏度（场景还原核心）
     */
    private static float recordingMouseSensitivity = 0.5f;

    /**
     * 按键状态缓存：记录每个按键的上一次状态
     * 用于检测按键状态变化（按下/释放）
     */
    private static final Map<class_304, Boolean> keyStates = new HashMap<>();

    // ===================== 鼠标相对位移录制相关变量 =====================
    /**
     * 鼠标最后绝对坐标
     * X坐标：鼠标在屏幕上的横向位置
     */
    private static double lastMouseX = 0;
    /**
     * 鼠标最后绝对坐标
     * Y坐标：鼠标在屏幕上的纵向位置
     */
    private static double lastMouseY = 0;
    /**
     * 最后记录的鼠标坐标：用于计算相对位移和防抖逻辑
     * 仅记录显著位移的坐标
     */
    private static double mouseLastRecordedX = -1;
    /**
     * The value -1 in either coordinate means no reference point yet; the cursor callback then
     * only stores the current position instead of emitting a delta.
     */
    private static double mouseLastRecordedY = -1;

    // ===================== 固定时间采样率机制（125Hz）=====================
    /**
     * 采样率：125Hz（每秒125次采样）
     * 控制鼠标位置记录的频率
     */
    private static final int SAMPLING_RATE_HZ = 125;

    /**
     * 采样间隔：8ms（1秒÷125=0.008秒）
     * 控制两次鼠标位置记录之间的最小时间间隔
     */
    private static final long SAMPLING_INTERVAL_MS = 1000L / SAMPLING_RATE_HZ;

    /**
     * 最后一次鼠标移动时间戳
     * 用于控制采样频率
     */
    private static long lastMouseMoveTime = 0;

    // 保存原始的GLFW回调函数
    private static GLFWMouseButtonCallback originalMouseButtonCallback;
    /**
     * Filled in the CLIENT_STARTED handler with whatever callback the window had before; each
     * replacement lambda invokes these first, and CLIENT_STOPPING reinstalls them.
     */
    private static GLFWCursorPosCallback originalCursorPosCallback;
    private static GLFWScrollCallback originalScrollCallback;

    /**
     * 获取当前客户端鼠标灵敏度
     * @return 当前鼠标灵敏度值，失败时为0.5
     */
    private static float getCurrentMouseSensitivity() {
        // Reads the value through field_1690.method_42495().method_41753() as a float, falling
        // back to 0.5 both when the client or field_1690 is null and when the read throws.
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.field_1690 == null) {
                return 0.5f;
            }
            return client.field_1690.method_42495().method_41753().floatValue();
        } catch (Exception e) {
            React.LOGGER.warn("获取鼠标灵敏度失败，使用默认值0.5", e);
            return 0.5f;
        }
    }

    /**
     * 注册事件监听器
     * 监听键盘按键和鼠标事件
     */
    public static void registerListeners() {
        // A second call returns here, so the tick handler and window hooks are never registered
        // twice, which would store every event twice.
        if (listenersRegistered) return;
        listenersRegistered = true;

        // 键盘事件（每个客户端 tick 扫描按键状态变化，检测按下/释放）
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // 检查是否在游戏中
            if (!isInGame(client)) return;
            // While replaying, keyStates is not updated either, so the first tick after replay
            // compares against the states cached before replay began.
            if (InputReplayer.isReplaying()) return;

            // 扫描所有已注册的按键，检测状态变化
            for (class_304 keyBinding : client.field_1690.field_1839) {
                // A binding not yet in keyStates counts as released, so one already held when
                // first seen yields a PRESS; startRecording seeds the map to prevent that at the
                // start of a recording.
                boolean isCurrentlyPressed = keyBinding.method_1434();
                boolean wasPreviouslyPressed = keyStates.getOrDefault(keyBinding, false);

                // 检测按键按下（从未按下 → 按下）
                if (isCurrentlyPressed && !wasPreviouslyPressed) {
                    // The details text "按键: name (功能: ...)" is matched later by
                    // isPlayerCommandInput, which looks for "按键: /" and "Escape", so changing this
                    // format changes what gets filtered.
                    String keyName = class_3675.method_15981(keyBinding.method_1428())
                            .method_27445().getString();
                    String details = String.format("按键: %s (功能: %s)",
                            keyName,
                            keyBinding.method_1431());
                    addInputRecord(new InputRecord(
                            "KEYBOARD",
                            "PRESS",
                            details
                    ));
                }
                // 检测按键释放（从按下 → 释放）
                else if (!isCurrentlyPressed && wasPreviouslyPressed) {
                    // Same details format as the PRESS branch, so a press and its release carry
                    // identical details.
                    String keyName = class_3675.method_15981(keyBinding.method_1428())
                            .method_27445().getString();
                    String details = String.format("按键: %s (功能: %s)",
                            keyName,
                            keyBinding.method_1431());
                    addInputRecord(new InputRecord(
                            "KEYBOARD",
                            "RELEASE",
                            details
                    ));
                }

                // 更新按键状态缓存
                keyStates.put(keyBinding, isCurrentlyPressed);
            }
        });

        // Fabric客户端启动事件：注册GLFW鼠标回调
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // 检查窗口是否存在
            if (client.method_22683() == null) return;
            // CLIENT_STARTED fires once per client start, so the mouse hooks are installed only if
            // a window exists at that moment.
            long windowHandle = client.method_22683().method_4490();

            // 1. 保存原始回调，先移除原有回调
            originalMouseButtonCallback = GLFW.glfwSetMouseButtonCallback(windowHandle, null);
            // Passing null to each glfwSet...Callback clears it and returns the previously
            // installed callback, which is kept so it can be chained and restored.
            originalCursorPosCallback = GLFW.glfwSetCursorPosCallback(windowHandle, null);
            originalScrollCallback = GLFW.glfwSetScrollCallback(windowHandle, null);

            // 2. 注册鼠标按键回调
            GLFW.glfwSetMouseButtonCallback(windowHandle, (window, button, action, mods) -> {
                // 先调用原始回调
                if (originalMouseButtonCallback != null) {
                    // The original handler runs before any filtering, so the game's own mouse
                    // handling happens whether or not the event gets recorded.
                    originalMouseButtonCallback.invoke(window, button, action, mods);
                }
                // 只在游戏内记录鼠标按键
                if (!isInGame(client)) return;
                // There is no isRecording check here; addInputRecord drops the record when not
                // recording.
                if (InputReplayer.isReplaying()) return;

                // 获取鼠标按键名称
                class_3675.class_306 mouseKey = class_3675.class_307.field_1672.method_1447(button);
                // The GLFW button number is mapped through class_307.field_1672.method_1447, and
                // the text of the result becomes the details.
                String buttonName = mouseKey.method_27445().getString();
                // REPEAT and UNKNOWN actions are stored as-is, but loadRecording's click count
                // includes only PRESS and RELEASE.
                String action_str = switch (action) {
                    case GLFW.GLFW_PRESS -> "PRESS";
                    case GLFW.GLFW_RELEASE -> "RELEASE";
                    case GLFW.GLFW_REPEAT -> "REPEAT";
                    default -> "UNKNOWN";
                };
                addInputRecord(new InputRecord(
                        "MOUSE",
                        action_str,
                        "按键: " + buttonName
                ));
            });

            // 3. 注册鼠标移动回调（相对位移累加 + 固定125Hz采样）
            GLFW.glfwSetCursorPosCallback(windowHandle, (window, x, y) -> {
                // 先调用原始回调
                if (originalCursorPosCallback != null) {
                    // Forwarded first for the same reason as the button callback: the game's own
                    // cursor handling is unaffected by the recording logic below.
                    originalCursorPosCallback.invoke(window, x, y);
                }
                // 更新鼠标位置
                lastMouseX = x;
                lastMouseY = y;

                // 只在游戏内记录鼠标移动
                if (!isInGame(client)) return;
                if (InputReplayer.isReplaying()) return;
                // Returning before the sampling block means lastMouseMoveTime and the reference
                // point stay untouched while no recording is active.
                if (!isRecording) return;

                // ===================== 固定125Hz时间采样逻辑 =====================
                long currentTime = System.currentTimeMillis();
                // 检查是否满足8ms采样间隔（1秒÷125=0.008秒=8ms）
                if (currentTime - lastMouseMoveTime < SAMPLING_INTERVAL_MS) {
                    // 未达到采样间隔，仅在尚无记录坐标时初始化，不记录
                    if (mouseLastRecordedX == -1 || mouseLastRecordedY == -1) {
                        // An event inside the interval is still used to set the reference point if
                        // none exists, so the first delta is measured from the earliest position
                        // seen.
                        mouseLastRecordedX = x;
                        mouseLastRecordedY = y;
                    }
                    // Example: with the last sample at t=0 ms, events at 3 and 6 ms return here
                    // and the one at 9 ms is sampled; skipped motion is not lost, because the
                    // reference point has not moved.
                    return;
                }
                // 更新采样时间戳
                lastMouseMoveTime = currentTime;

                // ===================== 相对位移计算（高精度浮点版）=====================
                // 首次移动时，仅初始化坐标，不记录位移（避免初始偏移）
                if (mouseLastRecordedX == -1 || mouseLastRecordedY == -1) {
                    mouseLastRecordedX = x;
                    mouseLastRecordedY = y;
                    // The first sampled position only becomes the reference point, so no delta is
                    // produced from the -1 sentinel.
                    return;
                }

                // 计算相对位移（与最后记录的位置差值，保留小数）
                double deltaX = x - mouseLastRecordedX;
                // Deltas are measured against the last recorded point, not the last event, so
                // skipped and sub-threshold motion add up. Example: reference (100, 100), event
                // (100.6, 100.2) gives 0.60, 0.20.
                double deltaY = y - mouseLastRecordedY;

                // ===================== 防抖阈值（适配浮点）=====================
                double moveThreshold = 0.5; // 0.5像素阈值（过滤亚像素抖动）
                // A sample is dropped only when both axes are under 0.5. Example: deltas 0.4 and
                // -0.3 are dropped, but 0.4 and 0.5 are recorded because 0.5 is not below the
                // threshold.
                if (Math.abs(deltaX) < moveThreshold && Math.abs(deltaY) < moveThreshold) {
                    // 参考点不动，缓慢移动会累加到超过阈值后再记录
                    return;
                }

                // ===================== 存储相对位移（高精度格式）=====================
                String details = String.format(Locale.ROOT,
                        "相对位移: %.2f, %.2f", // 保留2位小数
                        deltaX,
                        deltaY
                );
                // Locale.ROOT keeps '.' as the decimal mark, so the comma between the two values
                // stays unambiguous. Two decimals round each delta, e.g. 1.234 becomes 1.23.
                addInputRecord(new InputRecord(
                        "MOUSE",
                        "MOVE",
                        details
                ));

                // 调试日志（反馈高精度+125Hz采样效果）
                React.LOGGER.trace("【125Hz采样】{}，时间戳: {}ms", details, currentTime - recordingStartTime);

                // 更新最后记录的坐标（用于下次位移计算）
                mouseLastRecordedX = x;
                // The exact coordinates become the new reference, so the rounding of each stored
                // delta (at most 0.005) is not carried into the next delta's measurement.
                mouseLastRecordedY = y;
            });

            // 4. 注册鼠标滚轮回调
            GLFW.glfwSetScrollCallback(windowHandle, (window, dx, dy) -> {
                // 先调用原始回调
                if (originalScrollCallback != null) {
                    // Forwarded first so the game's scroll handling happens before the recording
                    // checks.
                    originalScrollCallback.invoke(window, dx, dy);
                }
                // 只在游戏内记录鼠标滚轮
                if (!isInGame(client)) return;
                if (InputReplayer.isReplaying()) return;

                // Both axes are written even when one is zero, and recording is again gated only
                // inside addInputRecord.
                String details = String.format(Locale.ROOT, "横向滚动: %.2f | 纵向滚动: %.2f", dx, dy);
                addInputRecord(new InputRecord(
                        "MOUSE",
                        "SCROLL",
                        details
                ));
            });
        });

        // 客户端停止事件：恢复原始回调
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // 清理状态缓存
            keyStates.clear();
            // A recording still in progress is discarded here without being saved, since the
            // history is cleared and saveRecordingToFile is not called.
            inputHistory.clear();

            // 检查窗口是否存在
            if (client.method_22683() == null) return;
            // Only non-null originals are reinstalled; where the window had no callback before,
            // the recorder's lambda stays installed.
            long windowHandle = client.method_22683().method_4490();

            // 恢复原始回调
            if (originalMouseButtonCallback != null) {
                GLFW.glfwSetMouseButtonCallback(windowHandle, originalMouseButtonCallback);
            }
            if (originalCursorPosCallback != null) {
                GLFW.glfwSetCursorPosCallback(windowHandle, originalCursorPosCallback);
            }
            if (originalScrollCallback != null) {
                GLFW.glfwSetScrollCallback(windowHandle, originalScrollCallback);
            }

            // 重置位置记录
            mouseLastRecordedX = -1;
            mouseLastRecordedY = -1;
            // Resets the sampling clock along with the reference point, so the next recording
            // starts with no prior sample.
            lastMouseMoveTime = 0;
        });
    }

    /**
     * 判断是否在游戏内
     * 检查客户端状态是否适合记录输入
     */
    private static boolean isInGame(class_310 client) {
        // Returns true only when field_1687 and field_1724 are non-null and field_1755 is null, so
        // any non-null field_1755 stops all recording.
        return client.field_1687 != null && client.field_1724 != null
                && !(client.field_1755 instanceof class_442)
                && client.field_1755 == null;
    }

    /**
     * 添加输入记录（集中处理）
     * 回放中或未录制时不记录，并过滤指令输入
     */
    private static void addInputRecord(InputRecord record) {
        // 安全兜底：回放状态直接拒绝所有输入记录，避免重复
        if (InputReplayer.isReplaying()) {
            // All three callbacks and the tick scan also check replay; this check additionally
            // covers direct callers such as ensureAllKeysAreReleased.
            return;
        }
        // 1. 仅录制核心输入（键盘+鼠标，无玩家指令/指令触发记录）
        if (!isRecording) return;
        // The checks run in order: replay state, then the recording flag, then the chat/command
        // filter. Only records that pass all three are stored.
        if (isPlayerCommandInput(record)) return;

        // 2. 短暂延迟（1ms）
        try {
            // Blocks the calling thread for about a millisecond per stored record. An interrupt
            // restores the thread's flag and the record is still added.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            React.LOGGER.warn("输入记录线程被中断", e);
        }

        // 3. 添加记录到历史列表
        inputHistory.add(record);
        // Logged at debug level only after the record has actually been stored.
        React.LOGGER.debug("记录输入: {} {} - {}",
                record.getType(), record.getAction(), record.getDetails());
    }

    /**
     * 判断是否是玩家指令输入
     * 过滤掉不必要的输入记录
     */
    private static boolean isPlayerCommandInput(InputRecord record) {
        class_310 client = class_310.method_1551();
        // Without a client instance nothing is filtered, so the record is stored.
        if (client == null) return false;

        // 场景1：聊天界面内除 Escape 按下外的输入全部忽略
        if (client.field_1755 instanceof class_408) {
            // While field_1755 is a class_408, only a KEYBOARD PRESS whose details contain
            // "Escape" is kept. Example: an Escape RELEASE or any MOUSE event returns true and is
            // dropped.
            return !"KEYBOARD".equals(record.getType())
                    || !record.getDetails().contains("Escape")
                    || !"PRESS".equals(record.getAction());
        }

        // 场景2：仅过滤触发聊天的"/"按键按下
        if ("KEYBOARD".equals(record.getType())
                && record.getDetails().contains("按键: /")
                && "PRESS".equals(record.getAction())) {
            // Only the press of "/" is dropped; its later release still passes this check and is
            // stored.
            return true;
        }

        return false;
    }

    /**
     * 开始录制（自动捕获当前玩家场景+鼠标灵敏度）
     * 防止重复开始录制
     */
    public static void startRecording(String filename) throws IOException {
        // 安全兜底：回放中绝对不能开始录制
        if (InputReplayer.isReplaying()) {
            // During replay the call returns silently, whereas a second start while recording
            // throws.
            return;
        }

        if (isRecording) {
            // A second start would otherwise overwrite the file name and clear the history of the
            // running recording.
            throw new IllegalStateException("已经在录制中");
        }

        // 确保recordings目录存在
        File recordingsDir = new File("recordings");
        // The directory is relative to the process working directory, the same base loadRecording
        // resolves against.
        if (!recordingsDir.exists() && !recordingsDir.mkdirs()) {
            throw new IOException("无法创建录制文件夹: " + recordingsDir.getAbsolutePath());
        }

        // Built exactly as in loadRecording, so a name passed here can be passed there to read the
        // file back.
        currentRecordingFile = "recordings/" + filename + ".txt";
        isRecording = true;
        // Used for the duration written in the header and for the offsets in the trace log.
        recordingStartTime = System.currentTimeMillis();
        // 清空记录，并重置按键状态缓存与鼠标位置
        clearHistory();

        class_310 client = class_310.method_1551();

        // 初始化所有已注册的按键状态
        if (client != null && client.field_1690 != null) {
            // Seeding each binding with its current state means keys already held at start produce
            // no PRESS, though their later RELEASE is still recorded. After this,
            // lastMouseMoveTime is set to now, so no cursor sample is taken in the first 8 ms.
            for (class_304 keyBinding : client.field_1690.field_1839) {
                keyStates.put(keyBinding, keyBinding.method_1434());
            }
        }

        // 采样计时从录制开始算起
        lastMouseMoveTime = System.currentTimeMillis();

        // If field_1724 is null, the start position, angles, flying flag and sensitivity keep the
        // values from the previous recording, or the field defaults.
        if (client != null && client.field_1724 != null) {
            recordingStartPos = new class_243(
                    client.field_1724.method_23317(),
                    client.field_1724.method_23318(),
                    client.field_1724.method_23321()
            );
            recordingStartYaw = client.field_1724.method_36454();
            recordingStartPitch = client.field_1724.method_36455();
            // Read through method_31549().field_7479 and written to the header as the flying mode.
            recordingStartFlying = client.field_1724.method_31549().field_7479;

            // 捕获录制开始时的客户端鼠标灵敏度
            recordingMouseSensitivity = getCurrentMouseSensitivity();

            // 把初始视角发给服务端
            if (client.field_1724.field_3944 != null) {
                // Sent only when field_3944 is non-null: a class_2828.class_2831 built from the
                // captured yaw and pitch plus method_24828.
                client.field_1724.field_3944.method_52787(new class_2828.class_2831(
                        recordingStartYaw, recordingStartPitch, client.field_1724.method_24828()
                ));
            }
        }

        // 打印当前固定时间采样规则，方便调试
        React.LOGGER.info("【录制开始 - 明远相对位移方案 + 125Hz固定采样】");
        // Logs the same rate and 8 ms interval that the cursor callback uses, since both come from
        // the same constants.
        React.LOGGER.info("  采样频率: {}Hz ({}ms间隔)", SAMPLING_RATE_HZ, SAMPLING_INTERVAL_MS);
        React.LOGGER.info("  录制原理：相对位移累加 + 高精度浮点记录 + 固定采样");
        React.LOGGER.info("  坐标格式：ΔX,ΔY (相对位移，保留2位小数)");
        React.LOGGER.info("  防抖阈值：0.5像素");
        React.LOGGER.info("  优势：窗口位置无关 + 平滑鼠标移动 + 低冗余数据");
    }

    /**
     * 停止录制并保存到文件
     * 确保资源正确释放
     */
    public static String stopRecording() throws IOException {
        if (!isRecording) {
            // Stopping without an active recording is an error rather than a no-op.
            throw new IllegalStateException("没有在录制");
        }

        // 在保存前，为所有残留的按下状态添加释放记录
        ensureAllKeysAreReleased();

        // Both the synthetic releases and this save run while isRecording is still true; clearing
        // the flag earlier would make addInputRecord drop those releases.
        saveRecordingToFile();
        isRecording = false;
        String result = currentRecordingFile;
        // An IOException from the save propagates before these resets, leaving recording on with
        // the history and file name intact.
        currentRecordingFile = null;

        // 重置位置记录
        mouseLastRecordedX = -1;
        mouseLastRecordedY = -1;
        // Same resets as clearHistory for the cursor state, so the next recording starts with a
        // fresh reference point.
        lastMouseMoveTime = 0;

        React.LOGGER.info("录制已停止，保存至: " + result);
        return result;
    }

    /**
     * 为所有在录制结束时仍处于按下状态的键/按钮，添加释放事件
     * 确保录制的完整性
     */
    private static void ensureAllKeysAreReleased() {
        class_310 client = class_310.method_1551();

        // Returning here also skips the keyStates.clear() at the end, so the cached states remain.
        if (client == null || client.field_1690 == null) return;

        for (Map.Entry<class_304, Boolean> entry : keyStates.entrySet()) {
            class_304 keyBinding = entry.getKey();
            // true means the last tick scan, or the seeding in startRecording, saw the binding
            // held.
            boolean isPressed = entry.getValue();

            if (isPressed) {
                // 这个键在录制结束时仍然是按下状态，需要添加释放事件
                String keyName = class_3675.method_15981(keyBinding.method_1428())
                        .method_27445().getString();
                String details = String.format("按键: %s (功能: %s)",
                        keyName,
                        keyBinding.method_1431());

                // Built in the same details format as the tick scan, so a replay can match this
                // release to its earlier press.
                addInputRecord(new InputRecord(
                        "KEYBOARD",
                        "RELEASE",
                        details
                ));

                // Logged once per binding that was still held when the recording stopped.
                React.LOGGER.debug("为残留按键添加释放记录: {}", keyName);
            }
        }
        // 清空状态缓存
        keyStates.clear();
    }

    /**
     * 保存录制到文件
     * 确保数据完整性和格式正确性
     */
    private static void saveRecordingToFile() throws IOException {
        // With no file name set, nothing is written and no error is raised.
        if (currentRecordingFile == null) return;

        // 使用 PrintWriter 自动管理资源
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(currentRecordingFile), StandardCharsets.UTF_8))) {

            // 写入文件头（场景+录制模式）
            writer.println("===== 录制起始信息 =====");
            // Locale.ROOT matters here: loadRecording splits on commas and expects exactly three
            // parts, which a comma decimal mark would break.
            writer.printf(Locale.ROOT, "起始位置: %.6f, %.6f, %.6f%n", recordingStartPos.field_1352, recordingStartPos.field_1351, recordingStartPos.field_1350);
            writer.printf(Locale.ROOT, "起始视角: %.6f, %.6f%n", recordingStartYaw, recordingStartPitch);
            writer.printf("飞行模式: %b%n", recordingStartFlying);
            // Two decimals mean, for example, a sensitivity of 0.537 is stored and later loaded as
            // 0.54.
            writer.printf(Locale.ROOT, "鼠标灵敏度: %.2f%n", recordingMouseSensitivity);
            writer.println("坐标录制模式: 明远相对位移方案（高精度浮点版 + 125Hz固定采样）");
            writer.println("采样频率: 125Hz (8ms间隔)");
            writer.println("记录格式: 相对位移: ΔX, ΔY (保留2位小数)");
            writer.println("防抖阈值: 0.5像素");
            writer.println("优势: 窗口位置无关 + 平滑鼠标移动 + 低冗余数据 + 固定采样率");
            // This first separator line is where loadRecording stops reading header fields.
            writer.println("=======================");

            // 写入输入记录
            writer.println("===== 输入记录开始 =====");
            // The duration is measured at save time, from recordingStartTime.
            writer.println("录制时长: " + (System.currentTimeMillis() - recordingStartTime) + "ms");
            writer.println("记录数量: " + inputHistory.size());
            writer.println("记录类型: 键盘+鼠标输入");
            // loadRecording's second loop reads up to this separator, and data lines start right
            // after it.
            writer.println("=======================");

            // 遍历并写入每条记录
            for (InputRecord record : inputHistory) {
                // 检查 toDataString 的输出，防止 \n、\r 等非法字符
                String dataLine = record.toDataString();
                // Each record must stay on one line, because loadRecording parses line by line and
                // stops at the first line starting with "=====".
                if (!dataLine.contains("\n") && !dataLine.contains("\r")) {
                    writer.println(dataLine);
                } else {
                    // 如果数据中意外包含换行符，记录警告并跳过，避免文件格式错乱
                    React.LOGGER.warn("跳过包含换行符的非法记录，避免文件格式错乱: {}", record);
                }
            }

            // Starts with "=====", which ends loadRecording's data loop.
            writer.println("===== 输入记录结束 =====");
        }
        // 不需要手动关闭，try-with-resources 自动处理
    }

    /**
     * 加载录制数据
     * 完整解析录制文件中的所有信息
     */
    public static RecordingData loadRecording(String filename) throws IOException {
        // Path built the same way as in startRecording.
        File file = new File("recordings/" + filename + ".txt");
        List<InputRecord> records = new ArrayList<>();
        // 初始化默认值
        class_243 startPos = class_243.field_1353;
        // These defaults are returned for any header field the file lacks.
        float startYaw = 0;
        float startPitch = 0;
        boolean startFlying = false;
        float mouseSensitivity = 0.5f; // 默认灵敏度

        if (!file.exists()) {
            // Checked before opening, so a missing file gives a message with the absolute path.
            throw new FileNotFoundException("录制文件不存在: " + file.getAbsolutePath());
        }

        // 使用 try-with-resources 并指定 UTF-8 编码
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;

            // 读取文件头
            while ((line = reader.readLine()) != null) {
                // Header lines are matched by prefix in any order; unknown lines such as the mode
                // descriptions are ignored.
                if (line.startsWith("起始位置:")) {
                    String[] coords = line.substring("起始位置:".length()).trim().split(",");
                    // A line that does not split into exactly three parts keeps the default. A
                    // malformed number throws NumberFormatException, which escapes this method.
                    if (coords.length == 3) {
                        startPos = new class_243(
                                Double.parseDouble(coords[0].trim()),
                                Double.parseDouble(coords[1].trim()),
                                Double.parseDouble(coords[2].trim())
                        );
                    }
                } else if (line.startsWith("起始视角:")) {
                    String[] angles = line.substring("起始视角:".length()).trim().split(",");
                    if (angles.length == 2) {
                        startYaw = Float.parseFloat(angles[0].trim());
                        startPitch = Float.parseFloat(angles[1].trim());
                    }
                } else if (line.startsWith("飞行模式:")) {
                    startFlying = Boolean.parseBoolean(line.substring("飞行模式:".length()).trim());
                } else if (line.startsWith("鼠标灵敏度:")) {
                    mouseSensitivity = Float.parseFloat(line.substring("鼠标灵敏度:".length()).trim());
                } else if (line.equals("=======================")) {
                    // After this break, the next loop reads through to the second separator, which
                    // skips the record-count block before the data.
                    break; // 文件头结束
                }
            }

            // 跳过输入记录标记行
            while ((line = reader.readLine()) != null && !line.equals("=======================")) {
                // 跳过标记行
            }

            // 读取输入记录
            while ((line = reader.readLine()) != null && !line.startsWith("=====")) {
                // 跳过空行或仅包含空白字符的行
                String trimmedLine = line.trim();
                // Blank lines are skipped rather than passed to fromDataString.
                if (trimmedLine.isEmpty()) {
                    React.LOGGER.debug("跳过空行，避免解析异常");
                    continue;
                }

                // 跳过所有统计/说明信息行
                if (trimmedLine.startsWith("录制时长:") ||
                        trimmedLine.startsWith("记录数量:") ||
                        trimmedLine.startsWith("记录类型:") ||
                        trimmedLine.startsWith("坐标录制模式:") ||
                        trimmedLine.startsWith("记录格式:") ||
                        trimmedLine.startsWith("压缩算法:") ||
                        trimmedLine.startsWith("优势:") ||
                        trimmedLine.startsWith("防抖阈值:") ||
                        trimmedLine.startsWith("采样频率:")) {
                    // The second block's lines are normally consumed by the loop before this one;
                    // this check also drops any such line found among the data.
                    React.LOGGER.debug("跳过统计/说明信息行: {}", line);
                    continue;
                }

                // 尝试解析每条数据行
                InputRecord record = InputRecord.fromDataString(line);

                // 只有成功解析并且返回非 null 的对象才添加到列表，避免空指针
                if (record != null) {
                    // Lines that fromDataString cannot parse are logged and skipped, so one bad
                    // line does not abort the load.
                    records.add(record);
                } else {
                    React.LOGGER.warn("无法解析的记录行（格式错误）: {}", line);
                }
            }
        }

        // 统计各类记录数量
        long keyboardPress = records.stream()
                .filter(r -> "KEYBOARD".equals(r.getType()) && "PRESS".equals(r.getAction()))
                .count();
        long keyboardRelease = records.stream()
                .filter(r -> "KEYBOARD".equals(r.getType()) && "RELEASE".equals(r.getAction()))
                .count();
        long mouseMove = records.stream()
                .filter(r -> "MOUSE".equals(r.getType()) && "MOVE".equals(r.getAction()))
                .count();
        // A full click counts twice, once for PRESS and once for RELEASE, and REPEAT events are
        // not counted.
        long mouseClick = records.stream()
                .filter(r -> "MOUSE".equals(r.getType()) && ("PRESS".equals(r.getAction()) || "RELEASE".equals(r.getAction())))
                .count();
        long mouseScroll = records.stream()
                .filter(r -> "MOUSE".equals(r.getType()) && "SCROLL".equals(r.getAction()))
                .count();

        // 打印加载结果（相对位移数量即鼠标移动次数）
        React.LOGGER.info("已加载录制: " + filename + "，位置: (" +
                String.format("%.6f", startPos.field_1352) + ", " + String.format("%.6f", startPos.field_1351) + ", " + String.format("%.6f", startPos.field_1350) +
                ")，视角: (" + String.format("%.6f", startYaw) + ", " + String.format("%.6f", startPitch) +
                ")，灵敏度: " + String.format("%.2f", mouseSensitivity) +
                "，共 " + records.size() + " 条记录 | 键盘按下: " + keyboardPress +
                "，键盘释放: " + keyboardRelease + " | 鼠标移动: " + mouseMove +
                "，鼠标点击: " + mouseClick + "，鼠标滚轮: " + mouseScroll);
        // The parsed list is handed over directly, without a copy.
        return new RecordingData(records, startPos, startYaw, startPitch, startFlying, mouseSensitivity);
    }

    /**
     * 获取输入历史记录的副本
     * 防止外部修改原始列表
     */
    public static List<InputRecord> getInputHistory() {
        // Returns a snapshot copy, so later recording does not change a list the caller already
        // holds.
        return new ArrayList<>(inputHistory);
    }

    /**
     * 清空输入历史
     * 重置所有状态缓存
     */
    public static void clearHistory() {
        // Also called by startRecording. Clearing keyStates mid-recording would make every held
        // key yield a new PRESS on the next tick.
        inputHistory.clear();
        keyStates.clear();
        lastMouseX = 0;
        lastMouseY = 0;
        mouseLastRecordedX = -1;
        mouseLastRecordedY = -1;
        // Zero here makes the next cursor event pass the interval check at once; startRecording
        // then sets the clock to the current time.
        lastMouseMoveTime = 0;
    }

    /**
     * 打印所有输入历史记录
     * 用于调试和查看录制内容
     */
    public static void printInputHistory() {
        React.LOGGER.info("===== 输入记录统计 =====");
        // An empty history skips the counts and the per-record dump.
        if (inputHistory.isEmpty()) {
            React.LOGGER.info("无输入记录");
            return;
        }

        // 统计各类记录数量
        long keyboardPress = inputHistory.stream()
                .filter(r -> "KEYBOARD".equals(r.getType()) && "PRESS".equals(r.getAction()))
                .count();
        long keyboardRelease = inputHistory.stream()
                .filter(r -> "KEYBOARD".equals(r.getType()) && "RELEASE".equals(r.getAction()))
                .count();
        long mouseMove = inputHistory.stream()
                .filter(r -> "MOUSE".equals(r.getType()) && "MOVE".equals(r.getAction()))
                .count();
        long mouseClick = inputHistory.stream()
                .filter(r -> "MOUSE".equals(r.getType()) && ("PRESS".equals(r.getAction()) || "RELEASE".equals(r.getAction())))
                .count();
        long mouseScroll = inputHistory.stream()
                .filter(r -> "MOUSE".equals(r.getType()) && "SCROLL".equals(r.getAction()))
                .count();

        // Uses the same categories as loadRecording, so a click is counted as two events here too.
        React.LOGGER.info("键盘：按下 " + keyboardPress + " 次，释放 " + keyboardRelease + " 次 | 鼠标：移动 " + mouseMove + " 次，点击 " + mouseClick + " 次，滚轮 " + mouseScroll + " 次");

        // 打印所有记录（方便完整查看）
        for (InputRecord record : inputHistory) {
            // Writes each record at info level, so a long recording produces one log line per
            // event.
            React.LOGGER.info(record.toString());
        }
        React.LOGGER.info("=======================");
    }

    /**
     * 检查是否正在录制
     * 供外部调用检查录制状态
     */
    public static boolean isRecording() {
        // The flag is read by external code while addInputRecord and the cursor callback also
        // check it.
        return isRecording;
    }

    /**
     * 录制数据类（仅包含回放起始状态+输入记录）
     * 封装录制相关的所有数据
     */
    @Environment(EnvType.CLIENT)
    public static class RecordingData {
        /**
         * Holds the list exactly as loadRecording built it.
         */
        public final List<InputRecord> records;
        public final class_243 startPos;
        public final float startYaw;
        public final float startPitch;
        public final boolean startFlying;
        public final float mouseSensitivity;

        /**
         * 录制数据构造函数
         * @param records 输入记录列表
         * @param startPos 起始位置
         * @param startYaw 起始水平角度
         * @param startPitch 起始垂直角度
         * @param startFlying 起始飞行状态
         * @param mouseSensitivity 鼠标灵敏度
         */
        public RecordingData(List<InputRecord> records,
                             class_243 startPos,
                             float startYaw,
                             float startPitch,
                             boolean startFlying,
                             float mouseSensitivity) {
            // Values are stored as given, without copying or validation.
            this.records = records;
            this.startPos = startPos;
            this.startYaw = startYaw;
            this.startPitch = startPitch;
            this.startFlying = startFlying;
            this.mouseSensitivity = mouseSensitivity;
        }
    }
}
