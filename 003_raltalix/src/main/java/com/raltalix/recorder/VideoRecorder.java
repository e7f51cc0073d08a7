/*
 * Drives client-side video capture through the BBS mod's recorder, which each method reads afresh
 * by reflection from the static videoRecorder field of mchorse.bbs_mod.BBSModClient.
 * startRecording only sets a request flag. startReplayRecording then schedules a start 2000 ms
 * later on a single-thread scheduler, which hands the work to the client thread and sends "react
 * video toggle" if the request still stands and nothing is recording. stopRecording,
 * stopReplayRecording and the reset methods cancel any pending start and clear the shared static
 * flags. toggleRecording flips the recorder on the client thread with even window dimensions and
 * passes the new state to BBSRendering.setCustomSize.
 */
package com.raltalix.recorder;

import com.raltalix.React;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mchorse.bbs_mod.client.BBSRendering;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

/**
 * 视频录制器 - 使用BBS现成的视频录制功能
 */
@Environment(EnvType.CLIENT)
public class VideoRecorder {

    // BBS视频录制器实例
    private static mchorse.bbs_mod.utils.VideoRecorder bbsRecorder;

    // 录制请求标志 - 记录用户是否请求了视频录制
    private static boolean recordingRequested = false;

    // 重播录制标志 - 记录录制是否由重播启动
    private static boolean replayInitiatedRecording = false;

    // 延迟启动任务调度器
    private static ScheduledExecutorService delayedStartScheduler;

    /**
     * 获取BBS视频录制器实例
     */
    private static mchorse.bbs_mod.utils.VideoRecorder getBBSVideoRecorder() {
        // The recorder is looked up on every call instead of cached, so callers see the field's
        // current value; passing null to get reads it as a static field. Any failure, such as a
        // missing class or field, is logged and becomes null, which callers treat as no recorder.
        try {
            // 通过反射获取BBSModClient类的videoRecorder字段
            Class<?> bbsModClientClass = Class.forName("mchorse.bbs_mod.BBSModClient");
            java.lang.reflect.Field videoRecorderField = bbsModClientClass.getDeclaredField("videoRecorder");
            videoRecorderField.setAccessible(true);
            return (mchorse.bbs_mod.utils.VideoRecorder) videoRecorderField.get(null);
        } catch (Exception e) {
            React.LOGGER.error("无法获取BBS录制器实例: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 开始录制
     */
    public static void startRecording(String outputPath) throws IOException {
        // 请求录制而非立即开始录制
        React.LOGGER.info("请求录制到路径: {}", outputPath);

        // 设置录制请求标志
        recordingRequested = true;

        // 不在这里启动录制，而是在回放时启动
    }

    /**
     * 停止录制
     */
    public static void stopRecording() {
        // A pending delayed start is discarded before the request flag is cleared.
        cancelDelayedStart();
        // The request is cleared whether or not recording has begun, so a queued delayed start
        // that runs later sees no request and skips.
        recordingRequested = false; // 清除录制请求标志
        // 检查是否正在录制，如果是则停止
        if (isRecording()) {
            // toggleRecording flips the state, so it is reached only after isRecording confirms a
            // recording is running; otherwise it would start one.
            toggleRecording(); // 停止录制
        } else {
            React.LOGGER.warn("未在录制状态，无需停止");
        }
    }

    /**
     * 重播开始时启动录制（延迟2秒）
     * 仅在用户请求了录制且未在录制中时执行
     */
    public static void startReplayRecording() {
        // 仅在用户请求了录制时才启动
        if (!recordingRequested) {
            React.LOGGER.info("用户未请求视频录制，跳过重播录制");
            return;
        }

        // 检查客户端状态
        class_310 client = class_310.method_1551();
        // The delayed task later calls method_45730 through field_1724, so without it nothing is
        // scheduled and replayInitiatedRecording keeps its old value.
        if (client == null || client.field_1724 == null) {
            React.LOGGER.error("客户端未初始化，无法启动重播录制");
            return;
        }

        // 延迟2秒后启动录制
        scheduleDelayedRecordingStart(2000);
        // The flag is set when the start is scheduled, not when recording begins, so
        // stopReplayRecording acts even if the delayed start was skipped; it then only logs that
        // recording was not running.
        replayInitiatedRecording = true; // 设置录制由重播启动
        React.LOGGER.info("已安排延迟2秒启动视频录制");
    }

    /**
     * 安排延迟录制启动任务
     * @param delayMs 延迟时间（毫秒）
     */
    private static void scheduleDelayedRecordingStart(long delayMs) {
        // 如果已有计划任务，取消之前的计划
        cancelDelayedStart();

        // 创建单线程调度器
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // Storing the executor lets cancelDelayedStart shut it down, while the local copy lets the
        // task below shut down its own executor.
        delayedStartScheduler = scheduler;

        // 安排任务在延迟后执行
        scheduler.schedule(() -> {
            // 检查是否仍然需要录制
            class_310 client = class_310.method_1551();
            // This check runs on the scheduler thread. If the request was cleared during the
            // delay, nothing is handed to the client.
            if (client != null && client.field_1724 != null && recordingRequested) {
                // 在主线程中执行录制切换
                client.execute(() -> {
                    // 再次检查录制请求标志和录制状态
                    if (recordingRequested && !isRecording()) {
                        // Recording starts by sending this string through method_45730 rather than
                        // by calling toggleRecording directly.
                        client.field_1724.field_3944.method_45730("react video toggle");
                        React.LOGGER.info("延迟启动视频录制成功");
                    } else {
                        React.LOGGER.info("录制请求已取消或已在录制，跳过延迟启动");
                    }
                });
            }

            // 清理调度器：只清理本任务的调度器，不影响新一次重播安排的调度器
            scheduler.shutdown();
            if (delayedStartScheduler == scheduler) {
                delayedStartScheduler = null;
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * 取消延迟启动任务
     */
    private static void cancelDelayedStart() {
        // The isShutdown check skips executors whose task already ran and shut them down.
        // shutdownNow on a pending one drops the scheduled start before it runs.
        if (delayedStartScheduler != null && !delayedStartScheduler.isShutdown()) {
            delayedStartScheduler.shutdownNow();
            delayedStartScheduler = null;
            React.LOGGER.info("已取消延迟启动录制");
        }
    }

    /**
     * 重播结束时停止录制
     * 仅在由重播启动的录制时才停止
     */
    public static void stopReplayRecording() {
        // A pending start is cancelled even when no replay-started recording is flagged.
        cancelDelayedStart();
        // 仅在录制由重播启动时才停止
        if (!replayInitiatedRecording) {
            React.LOGGER.info("没有由重播启动的录制，无需停止");
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            React.LOGGER.error("客户端未初始化，无法停止重播录制");
            return;
        }

        // The check, the toggle and the clearing of replayInitiatedRecording all run in this
        // queued task, so the flag stays set until the client thread gets to it.
        client.execute(() -> {
            // 检查是否正在录制，如果是则停止
            if (isRecording()) {
                client.field_1724.field_3944.method_45730("react video toggle");
                React.LOGGER.info("重播结束，视频录制已停止");
            } else {
                React.LOGGER.info("重播结束，但视频录制未在运行");
            }
            replayInitiatedRecording = false; // 清除重播启动标志
        });
    }

    /**
     * 切换录制状态
     */
    public static void toggleRecording() {
        try {

            // 获取录制器实例
            mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
            // Returning early here leaves the recorder and BBSRendering's size untouched.
            if (bbsRecorder == null) {
                React.LOGGER.error("无法获取视频录制器");
                return;
            }

            class_310 client = class_310.method_1551();
            if (client == null) {
                React.LOGGER.error("Minecraft客户端未初始化");
                return;
            }
            // The window is read and the recorder toggled on the client thread. The outer try
            // covers only lookup and queuing, and errors inside the task are caught by the inner
            // try.
            client.execute(() -> {
                try {
                    class_1041 window = client.method_22683();
                    // Sizes are clamped to at least 2 and then made even. A 1921x1081 window
                    // records at 1920x1080, and a 1x1 window becomes 2x2.
                    int width = Math.max(window.method_4480(), 2);
                    int height = Math.max(window.method_4507(), 2);

                    // 如果是奇数，宽高都-1
                    if (width % 2 == 1) {
                        // width % 2 is 1 here, so exactly one is subtracted.
                        width = width - (width % 2);
                    }

                    if (height % 2 == 1) {
                        height = height - (height % 2);
                    }

                    // 切换录制状态
                    bbsRecorder.toggleRecording(BBSRendering.getTexture().id, width, height);

                    // The flag passed is the recorder's state after the toggle: starting passes
                    // true with the even size, and stopping passes false.
                    BBSRendering.setCustomSize(bbsRecorder.isRecording(), width, height);

                    // 记录状态变化
                    if (bbsRecorder.isRecording()) {
                        React.LOGGER.info("🎥 开始视频录制");
                    } else {
                        React.LOGGER.info("✅ 停止视频录制");
                    }
                } catch (Exception e) {
                    React.LOGGER.error("切换视频录制失败", e);
                }
            });

        } catch (Exception e) {
            React.LOGGER.error("视频录制失败", e);
        }
    }

    /**
     * 检查是否正在录制
     */
    public static boolean isRecording() {
        mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
        // A missing recorder counts as not recording. In that case stopRecording only warns, and
        // the delayed start still sends its toggle string.
        return bbsRecorder != null && bbsRecorder.isRecording();
    }

    /**
     * 获取录制统计信息
     */
    public static String getRecordingStats() {
        mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
        if (bbsRecorder == null) {
            return "录制器不可用";
        }

        // 通过反射获取counter字段
        int bbsCounter = 0;
        try {
            // counter is read by reflection from the recorder's runtime class. Any failure leaves
            // the frame count at 0 instead of breaking the stats string.
            java.lang.reflect.Field counterField = bbsRecorder.getClass().getDeclaredField("counter");
            counterField.setAccessible(true);
            bbsCounter = counterField.getInt(bbsRecorder);
        } catch (Exception e) {
            bbsCounter = 0;
        }

        // isRecording performs a second reflective lookup rather than reusing the local instance.
        return String.format("BBS录制状态：%s | 已录帧数：%d",
            isRecording() ? "运行中" : "已停止", bbsCounter);
    }

    /**
     * 获取FFmpeg状态信息
     */
    public static String getFFmpegStatus() {
        try {
            // 创建一个测试实例来获取FFmpeg状态
            new mchorse.bbs_mod.utils.VideoRecorder();
            return "FFmpeg可用";
        } catch (Exception e) {
            return "FFmpeg未配置";
        }
    }

    /**
     * 检查是否请求了视频录制
     */
    public static boolean isRecordingRequested() {
        // isRecordingRequested and hasRecordingRequest return the same flag.
        return recordingRequested;
    }

    /**
     * 重置录制请求状态
     */
    public static void resetRecordingRequest() {
        // Unlike clearRecordingRequest, this leaves replayInitiatedRecording set.
        recordingRequested = false;
        cancelDelayedStart();
    }

    /**
     * 检查是否有录制请求
     */
    public static boolean hasRecordingRequest() {
        return recordingRequested;
    }

    /**
     * 清除录制请求状态和重播启动标志
     */
    public static void clearRecordingRequest() {
        // Both flags and the pending start are cleared, but a running recording is not stopped.
        recordingRequested = false;
        replayInitiatedRecording = false;
        cancelDelayedStart();
    }
}
