/*
 * Builds the client-side /react command tree and routes each subcommand to a handler that drives
 * input recording and replay, optional MP4 capture through VideoRecorder, or the BBS mod's own
 * video recorder, which is reached by reflection. Every handler reports through the command
 * source's feedback or error message and returns 1 on success or 0 on failure. The handlers share
 * no fields; they share only the relative recordings folder, where replay writes video and clear
 * deletes files.
 */
package com.raltalix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.raltalix.React;
import com.raltalix.input.InputManager;
import com.raltalix.input.InputReplayer;
import com.raltalix.recorder.VideoRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import mchorse.bbs_mod.client.BBSRendering;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ReactCommands {
    
    /**
     * Resulting syntax: record <filename>, stop, replay <filename> [resetPosition], replay
     * <filename> advanced <resetPosition> <resetView> <recordAsMp4>, clear, config
     * resetPosition|resetView <enabled>, video toggle|status, and ffmpeg-status.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // StringArgumentType.string() accepts one unquoted word or a quoted string, so names with
        // spaces need quotes; the advanced branch hangs off the filename argument, as in /react
        // replay name advanced true false true, while a plain boolean after the name takes the
        // shorter resetPosition branch.
        dispatcher.register(class_2170.method_9247("react")

            .then(class_2170.method_9247("record")
                .then(class_2170.method_9244("filename", StringArgumentType.string())
                    .executes(ReactCommands::startRecording)
                )
            )
            
            .then(class_2170.method_9247("stop")
                .executes(ReactCommands::stopRecording)
            )

            .then(class_2170.method_9247("replay")
                // 简单重播指令：仅指定文件名
                .then(class_2170.method_9244("filename", StringArgumentType.string())
                    .executes(context -> startReplay(context, true, true, false)) // 默认重置位置和视角
                    .then(class_2170.method_9244("resetPosition", BoolArgumentType.bool())
                        .executes(context -> startReplay(context, 
                            BoolArgumentType.getBool(context, "resetPosition"), true, false))
                    ) // 支持单独指定位置重置
                // 高级重播指令：控制所有参数
                .then(class_2170.method_9247("advanced")
                    .then(class_2170.method_9244("resetPosition", BoolArgumentType.bool())
                        .then(class_2170.method_9244("resetView", BoolArgumentType.bool())
                            .then(class_2170.method_9244("recordAsMp4", BoolArgumentType.bool())
                                .executes(context -> startReplay(context, 
                                    BoolArgumentType.getBool(context, "resetPosition"),
                                    BoolArgumentType.getBool(context, "resetView"),
                                    BoolArgumentType.getBool(context, "recordAsMp4")))
                            )
                        )
                    )
                )
                )
            )

            .then(class_2170.method_9247("clear")
                .executes(ReactCommands::clearHistory)
            )

            .then(class_2170.method_9247("config")
                .then(class_2170.method_9247("resetPosition")
                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                        .executes(ReactCommands::setResetPositionConfig)
                    )
                )
                .then(class_2170.method_9247("resetView")
                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                        .executes(ReactCommands::setResetViewConfig)
                    )
                )
            )

            .then(class_2170.method_9247("video")
                .then(class_2170.method_9247("toggle")
                    .executes(ReactCommands::toggleBBSVideoRecording)
                )
                .then(class_2170.method_9247("status")
                    .executes(ReactCommands::getBBSVideoRecordingStatus)
                )
            )

            .then(class_2170.method_9247("ffmpeg-status")
                .executes(ReactCommands::getFFmpegStatus)
            )
        );
    }

    private static int startRecording(CommandContext<class_2168> context) {
        String filename = StringArgumentType.getString(context, "filename");
        
        try {
            InputManager.startRecording(filename);
            context.getSource().method_9226(() -> 
                class_2561.method_43470("开始录制动作: " + filename), false);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("动作录制失败: " + e.getMessage()));
            return 0;
        }
    }

    private static int stopRecording(CommandContext<class_2168> context) {
        try {
            // The reported name comes from InputManager, since stop takes no argument.
            String filename = InputManager.stopRecording();
            context.getSource().method_9226(() -> 
                class_2561.method_43470("停止动作录制，保存为: " + filename), false);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("停止动作录制失败: " + e.getMessage()));
            return 0;
        }
    }

    private static int startReplay(CommandContext<class_2168> context, boolean resetPosition, boolean resetView, boolean recordAsMp4) {
        String filename = StringArgumentType.getString(context, "filename");
        
        try {
            // 如果需要录制为MP4，先启动视频录制
            if (recordAsMp4) {
                // 确保recordings目录存在
                File recordingsDir = new File("recordings");
                if (!recordingsDir.exists()) {
                    recordingsDir.mkdirs();
                }
                
                // 设置视频输出路径
                String videoPath = "recordings/" + filename + ".mp4";
                // Video capture starts before InputReplayer.startReplay is called and writes to
                // recordings/<filename>.mp4, e.g. recordings/rec_0123_183000.mp4.
                VideoRecorder.startRecording(videoPath);
            }
            
            // 启动重播
            InputReplayer.startReplay(filename, resetPosition, resetView);
            
            // For example resetPosition false, resetView true and recordAsMp4 true yield "(位置不变,
            // 视角归正)，同时录制为MP4" after the filename.
            String videoMsg = recordAsMp4 ? "，同时录制为MP4" : "";
            String positionMsg = resetPosition ? "位置归正" : "位置不变";
            String viewMsg = resetView ? "视角归正" : "视角不变";
            context.getSource().method_9226(() -> 
                class_2561.method_43470("开始重播动作: " + filename + " (" + positionMsg + ", " + viewMsg + ")" + videoMsg), false);
            return 1;
            
        } catch (IOException e) {
            // 视频录制初始化失败
            context.getSource().method_9213(class_2561.method_43470("重播时视频录制初始化失败: " + e.getMessage()));
            // Any IOException in the try, whether from video setup or the replayer, gets the
            // video-initialization wording.
            return 0;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("动作重播失败: " + e.getMessage()));
            return 0;
        }
    }

    private static int clearHistory(CommandContext<class_2168> context) {
        // InputManager's history is cleared before any file is touched, so it stays cleared even
        // if a later step throws and the error branch runs.
        try {
            InputManager.clearHistory();
            File recordingsDir = new File("recordings");
            int deletedFiles = 0;
            
            if (recordingsDir.exists() && recordingsDir.isDirectory()) {
                // Only .txt, .mp4 and .mp3 entries directly inside recordings are matched;
                // subfolders are not searched.
                File[] recordingFiles = recordingsDir.listFiles((dir, name) -> 
                    name.endsWith(".txt") || name.endsWith(".mp4") || name.endsWith(".mp3"));
                
                // listFiles returns null on an I/O error, in which case nothing in this folder is
                // deleted.
                if (recordingFiles != null) {
                    for (File file : recordingFiles) {
                        if (file.delete()) {
                            deletedFiles++;
                            React.LOGGER.info("删除录制文件: {}", file.getName());
                        } else {
                            React.LOGGER.warn("无法删除录制文件: {}", file.getName());
                        }
                    }
                }
            }

            // Failed deletions here are neither logged nor counted; for example 3 files removed
            // from recordings plus 2 from this folder report 5.
            File bbsMoviesDir = new File("config/bbs/movies");
            if (bbsMoviesDir.exists() && bbsMoviesDir.isDirectory()) {
                File[] bbsFiles = bbsMoviesDir.listFiles((dir, name) -> name.endsWith(".mp3") || name.endsWith(".mp4"));
                if (bbsFiles != null) {
                    for (File file : bbsFiles) {
                        if (file.delete()) {
                            deletedFiles++;
                            React.LOGGER.info("删除媒体目录文件: {}", file.getName());
                        }
                    }
                }
            }
            
            final String message = String.format("输入动作记录已清除，共删除 %d 个文件（含输入动作/音频/视频）", deletedFiles);
            context.getSource().method_9226(() -> class_2561.method_43470(message), false);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("清除记录失败: " + e.getMessage()));
            return 0;
        }
    }

    private static int setResetPositionConfig(CommandContext<class_2168> context) {
        boolean enabled = BoolArgumentType.getBool(context, "enabled");
        // Stores the setting in InputReplayer; the replay subcommands above always pass explicit
        // flags to startReplay.
        InputReplayer.setResetPositionOnReplay(enabled);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("重播时输入动作位置重置: " + (enabled ? "开启" : "关闭")), false);
        return 1;
    }

    private static int setResetViewConfig(CommandContext<class_2168> context) {
        boolean enabled = BoolArgumentType.getBool(context, "enabled");
        InputReplayer.setResetViewOnReplay(enabled);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("重播时输入动作视角重置: " + (enabled ? "开启" : "关闭")), false);
        return 1;
    }

    private static int toggleBBSVideoRecording(CommandContext<class_2168> context) {
        try {
            // A null recorder means the reflective lookup failed; the cause appears only in the
            // log.
            mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
            if (bbsRecorder == null) {
                context.getSource().method_9213(class_2561.method_43470("❌ 无法获取视频录制器"));
                return 0;
            }
            
            class_310 client = class_310.method_1551();
            if (client == null) {
                context.getSource().method_9213(class_2561.method_43470("❌ Minecraft客户端未初始化"));
                return 0;
            }
            
            // The toggle is queued with client.execute, so this handler returns 1 before it runs;
            // a later failure shows an error message but does not change that result.
            client.execute(() -> {
                try {
                    class_1041 window = client.method_22683();
                    // Sizes are clamped to at least 2 and odd values rounded down to even, e.g.
                    // 1921x1081 becomes 1920x1080 and 1x1 becomes 2x2.
                    int width = Math.max(window.method_4480(), 2);
                    int height = Math.max(window.method_4507(), 2);
                    
                    if (width % 2 == 1) width -= width % 2;
                    if (height % 2 == 1) height -= height % 2;
                
                    bbsRecorder.toggleRecording(BBSRendering.getTexture().id, width, height);
                    // isRecording is read after the toggle, so setCustomSize receives the new
                    // state: true right after recording starts, false right after it stops.
                    BBSRendering.setCustomSize(bbsRecorder.isRecording(), width, height);
                    
                    if (bbsRecorder.isRecording()) {
                        context.getSource().method_9226(() -> 
                            class_2561.method_43470("🎥 开始视频录制"), false);
                    } else {
                        context.getSource().method_9226(() -> 
                            class_2561.method_43470("✅ 停止视频录制"), false);
                    }
                    
                } catch (Exception e) {
                    context.getSource().method_9213(class_2561.method_43470("❌ 切换视频录制失败: " + e.getMessage()));
                }
            });
            
            return 1;
            
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("❌ 视频录制失败: " + e.getMessage()));
            return 0;
        }
    }

    
    private static mchorse.bbs_mod.utils.VideoRecorder getBBSVideoRecorder() {
        try {
            // The recorder is read from the static field videoRecorder of BBSModClient; get(null)
            // works only for a static field, and setAccessible allows the read even if the field
            // is not public.
            Class<?> bbsModClientClass = Class.forName("mchorse.bbs_mod.BBSModClient");
            Field videoRecorderField = bbsModClientClass.getDeclaredField("videoRecorder");
            videoRecorderField.setAccessible(true);
            return (mchorse.bbs_mod.utils.VideoRecorder) videoRecorderField.get(null);
        } catch (Exception e) {
            React.LOGGER.error("无法获取录制器: {}", e.getMessage());
            return null;
        }
    }

    
    private static int getBBSVideoRecordingStatus(CommandContext<class_2168> context) {
        try {
            mchorse.bbs_mod.utils.VideoRecorder bbsRecorder = getBBSVideoRecorder();
            if (bbsRecorder == null) {
                context.getSource().method_9213(class_2561.method_43470("❌ 无法检测到视频录制器"));
                return 0;
            }
            
            // 获取BBS的实际录制状态
            boolean isRecording = bbsRecorder.isRecording();
            // Frame count and texture id are read as they stand now, whether or not the recorder
            // is running.
            int counter = bbsRecorder.getCounter();
            int textureId = bbsRecorder.getTextureId();
            
            String status = String.format("BBS视频录制状态：%s | 已录制帧数：%d | 纹理ID：%d", 
                isRecording ? "运行中" : "已停止", counter, textureId);
            context.getSource().method_9226(() -> 
                class_2561.method_43470("📊 " + status), false);
            return 1;
            
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("❌ 获取视频录制状态失败: " + e.getMessage()));
            return 0;
        }
    }

    private static int getFFmpegStatus(CommandContext<class_2168> context) {
        try {
            // The text comes entirely from VideoRecorder.getFFmpegStatus and is shown behind a
            // wrench prefix; any exception becomes error feedback with result 0.
            String status = VideoRecorder.getFFmpegStatus();
            context.getSource().method_9226(() -> 
                class_2561.method_43470("🔧 " + status), false);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("❌ 获取FFmpeg状态失败: " + e.getMessage()));
            return 0;
        }
    }
}
