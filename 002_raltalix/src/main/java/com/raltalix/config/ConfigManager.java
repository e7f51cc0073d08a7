package com.raltalix.config;

import com.raltalix.React;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ConfigManager {
    private static final String CONFIG_FILE = "config/react.properties";
    private static final Properties properties = new Properties();
    
    // 配置键
    private static final String KEY_FRAME_RATE = "video.frame_rate";
    private static final String KEY_VIDEO_WIDTH = "video.width";
    private static final String KEY_VIDEO_HEIGHT = "video.height";
    private static final String KEY_CRF_QUALITY = "video.crf_quality";
    
    // 默认值
    private static final int DEFAULT_FRAME_RATE = 60;
    private static final int DEFAULT_VIDEO_WIDTH = 2560;
    private static final int DEFAULT_VIDEO_HEIGHT = 1600;
    private static final int DEFAULT_CRF_QUALITY = 18;
    
    static {
        loadConfig();
    }
    
    private static void loadConfig() {
        try {
            File configFile = new File(CONFIG_FILE);
            if (configFile.exists()) {
                try (FileInputStream fis = new FileInputStream(configFile)) {
                    properties.load(fis);
                }
            }
        } catch (IOException e) {
            React.LOGGER.warn("加载配置文件失败", e);
        }
    }
    
    public static void saveConfig() {
        try {
            File configDir = new File("config");
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            
            try (FileOutputStream fos = new FileOutputStream(CONFIG_FILE)) {
                properties.store(fos, "React Configuration");
            }
        } catch (IOException e) {
            React.LOGGER.warn("保存配置文件失败", e);
        }
    }
    
    public static String getFfmpegPath() {
        // 未配置时返回系统默认的ffmpeg命令
        return properties.getProperty("ffmpeg.path", "ffmpeg");
    }
    
    public static void setFfmpegPath(String path) {
        properties.setProperty("ffmpeg.path", path);
        saveConfig();
    }
    
    public static int getFrameRate() {
        try {
            return Integer.parseInt(properties.getProperty(KEY_FRAME_RATE, String.valueOf(DEFAULT_FRAME_RATE)));
        } catch (NumberFormatException e) {
            return DEFAULT_FRAME_RATE;
        }
    }
    
    public static void setFrameRate(int frameRate) {
        properties.setProperty(KEY_FRAME_RATE, String.valueOf(frameRate));
        saveConfig();
    }
    
    public static int getVideoWidth() {
        try {
            return Integer.parseInt(properties.getProperty(KEY_VIDEO_WIDTH, String.valueOf(DEFAULT_VIDEO_WIDTH)));
        } catch (NumberFormatException e) {
            return DEFAULT_VIDEO_WIDTH;
        }
    }
    
    public static void setVideoWidth(int width) {
        properties.setProperty(KEY_VIDEO_WIDTH, String.valueOf(width));
        saveConfig();
    }
    
    public static int getVideoHeight() {
        try {
            return Integer.parseInt(properties.getProperty(KEY_VIDEO_HEIGHT, String.valueOf(DEFAULT_VIDEO_HEIGHT)));
        } catch (NumberFormatException e) {
            return DEFAULT_VIDEO_HEIGHT;
        }
    }
    
}
