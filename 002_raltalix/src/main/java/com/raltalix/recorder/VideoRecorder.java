/*
 * Drives video capture through a recorder instance held in a static field of another mod class,
 * looked up by reflection on each call rather than kept. Requesting a recording only sets a flag.
 * startReplayRecording later queues a toggle command on the client thread if that flag is set, and
 * stopReplayRecording queues the same command only when the replay started it. toggleRecording
 * flips the recorder with an even frame size and keeps the custom render size in step with the new
 * state. The status methods report the running state, the recorder's frame counter and whether a
 * recorder can be constructed.
 */
package com.raltalix.recorder;

import com.raltalix.React;

import java.io.IOException;
import java.lang.reflect.Field;

import mchorse.bbs_mod.client.BBSRendering;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

/**
 * VideoRecorder - 视频录制控制类
 * <p>
 * 提供视频录制功能，支持启动/停止录制、获取录制状态、FFmpeg状态查询等功能。
 * 通过反射获取BBS录制器实例，使用BBS录制器的切换功能。
 * </p>
 */
@Environment(EnvType.CLIENT)
public class VideoRecorder {
    private static mchorse.bbs_mod.utils.VideoRecorder bbsRecorder;
    
    // 录制状态标志
    private static boolean recordingRequested = false;
    private static boolean replayInitiatedRecording = false;
    
    // 通过反射读取BBSModClient中的录制器实例
    private static mchorse.bbs_mod.utils.VideoRecorder getBBSVideoRecorder() {
        // Any failure, such as a missing class or field or a failed cast, is logged and turns into
        // null, so every caller must check for null.
        try {
            Class<?> bbsModClientClass = Class.forName("mchorse.bbs_mod.BBSModClient");
            Field videoRecorderField = bbsModClientClass.getDeclaredField("videoRecorder");
            videoRecorderField.setAccessible(true);
            return (mchorse.bbs_mod.utils.VideoRecorder) videoRecorderField.get(null);
        } catch (Exception e) {
            React.LOGGER.error("无法获取BBS录制器实例: {}", e.getMessage());
            return null;
        }
    }
    
    /**
     * 启动视频录制
     * <p>
     * 仅记录录制请求，实际录制由 startReplayRecording 触发。
     * </p>
     * 
     * @param outputPath 输出文件路径（仅用于日志）
     */
    public static void startRecording(String outputPath) throws IOException {
        React.LOGGER.info("请求录制到路径: {}", outputPath);
        // Nothing starts here; the flag is read later by startReplayRecording.
        recordingRequested = true;
    }
    
    /**
     * 停止视频录制
     * <p>
     * 停止当前视频录制，使用BBS的切换功能确保录制正确停止。
     * </p>
     */
    public static void stopRecording() {
        // Both flags are cleared before toggling so that a later stopReplayRecording finds no
        // replay-started recording and does not send a second toggle, which would start recording
        // again.
        if (isRecording()) {
            recordingRequested = false;
            replayInitiatedRecording = false;
            toggleRecording();
        } else {
            React.LOGGER.warn("未在录制状态，无需停止");
        }
    }
    
    /**
     * 开始重播录制
     * <p>
     * 发送录制切换命令以开始视频录制。
     * 仅在用户已请求录制时执行。
     * </p>
     */
    public static void startReplayRecording() {
        // 用户未请求录制，不触发录制
        if (!recordingRequested) {
            React.LOGGER.info("用户未请求视频录制，跳过重播录制");
            return;
        }
        
        var client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            // The flag is set before the queued task runs, so a stop request made in between still
            // sees it and queues the matching toggle.
            replayInitiatedRecording = true;
            client.execute(() -> {
                client.field_1724.field_3944.method_45730("react video toggle");
                React.LOGGER.info("重播并开始视频录制");
            });
        } else {
            React.LOGGER.error("客户端未初始化，无法启动重播录制");
        }
    }
    
    /**
     * 停止重播录制
     * <p>
     * 发送录制切换命令以停止视频录制。
     * 仅在由重播启动的录制时执行。
     * </p>
     */
    public static void stopReplayRecording() {
        if (!replayInitiatedRecording) {
            React.LOGGER.info("没有由重播启动的录制，无需停止");
            return;
        }
        
        var client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            client.execute(() -> {
                client.field_1724.field_3944.method_45730("react video toggle");
                replayInitiatedRecording = false;
                React.LOGGER.info("重播结束视频录制结束");
            });
        } else {
            React.LOGGER.error("客户端未初始化，无法停止重播录制");
        }
    }
    
    /**
     * 切换录制状态（开始/停止）
     * <p>
     * 根据当前录制状态切换录制开始或停止，并同步BBS渲染的自定义尺寸。
     * </p>
     */
    public static void toggleRecording() {
        try {
            mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
            if (bbsRecorder == null) {
                React.LOGGER.error("无法获取视频录制器");
                return;
            }
            
            var client = class_310.method_1551();
            if (client == null) {
                React.LOGGER.error("Minecraft客户端未初始化");
                return;
            }
            
            // The window size and the toggle are handled inside a task on the client thread. The
            // inner catch is needed because an exception in the queued task never reaches the
            // outer catch.
            client.execute(() -> {
                try {
                    class_1041 window = client.method_22683();
                    // Sizes are clamped to at least 2 so that rounding down to an even number
                    // cannot reach 0.
                    int width = Math.max(window.method_4480(), 2);
                    int height = Math.max(window.method_4507(), 2);
                    
                    // 确保尺寸为偶数
                    if (width % 2 == 1) width = width - (width % 2);
                    if (height % 2 == 1) height = height - (height % 2);
                    
                    bbsRecorder.toggleRecording(BBSRendering.getTexture().id, width, height);
                    // isRecording is read after the toggle, so custom sizing is switched on when
                    // recording has just started and off when it has just stopped.
                    BBSRendering.setCustomSize(bbsRecorder.isRecording(), width, height);
                    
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
     * 检查录制状态
     * <p>
     * 查询当前是否正在录制。
     * </p>
     * 
     * @return 如果正在录制则返回true，否则返回false
     */
    public static boolean isRecording() {
        mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
        return bbsRecorder != null && bbsRecorder.isRecording();
    }
    
    /**
     * 获取录制统计信息
     * <p>
     * 包括录制状态、已录制帧数等。
     * </p>
     * 
     * @return 录制统计信息字符串
     */
    public static String getRecordingStats() {
        mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
        if (bbsRecorder == null) {
            return "录制器不可用";
        }
        
        // The counter is read by reflection, and 0 is used when it cannot be read, so a 0 can mean
        // no frames or no readable counter.
        int bbsCounter = 0;
        try {
            Field counterField = bbsRecorder.getClass().getDeclaredField("counter");
            counterField.setAccessible(true);
            bbsCounter = counterField.getInt(bbsRecorder);
        } catch (Exception e) {
            bbsCounter = 0;
        }
        
        // isRecording looks the recorder up by reflection a second time.
        return String.format("BBS录制状态：%s | 已录帧数：%d", 
                isRecording() ? "运行中" : "已停止", bbsCounter);
    }
    
    /**
     * 获取FFmpeg安装状态
     * <p>
     * 通过创建BBS录制器实例检查FFmpeg是否可用。
     * </p>
     * 
     * @return FFmpeg状态信息字符串
     */
    public static String getFFmpegStatus() {
        try {
            // A successful construction is taken as FFmpeg being available. The new instance is
            // thrown away, and any Exception reports it as not configured.
            new mchorse.bbs_mod.utils.VideoRecorder();
            return "FFmpeg可用";
        } catch (Exception e) {
            return "FFmpeg未配置";
        }
    }
    
    /**
     * 检查是否已请求录制
     * <p>
     * 返回用户是否已请求视频录制。
     * </p>
     * 
     * @return 如果已请求录制返回true，否则返回false
     */
    public static boolean isRecordingRequested() {
        // Returns the same flag as hasRecordingRequest.
        return recordingRequested;
    }
    
    /**
     * 重置录制请求标志
     */
    public static void resetRecordingRequest() {
        // Only the request flag is cleared, so a recording already started by the replay is still
        // stopped by stopReplayRecording.
        recordingRequested = false;
    }
    
    /**
     * 检查是否有录制请求
     * <p>
     * 返回用户是否已请求开始视频录制。
     * </p>
     * 
     * @return 如果有录制请求返回true，否则返回false
     */
    public static boolean hasRecordingRequest() {
        return recordingRequested;
    }
    
    /**
     * 清除录制请求
     * <p>
     * 重置录制请求标志和重播录制标志。
     * </p>
     */
    public static void clearRecordingRequest() {
        // Unlike resetRecordingRequest, this also forgets a replay-started recording, so
        // stopReplayRecording will then skip its toggle.
        recordingRequested = false;
        replayInitiatedRecording = false;
    }
}
