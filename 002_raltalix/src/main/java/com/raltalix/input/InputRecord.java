package com.raltalix.input;

import com.raltalix.React;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class InputRecord {
    private final String type;      // KEYBOARD 或 MOUSE
    private final String action;    // 动作，如 MOVE
    private final String details;   // 动作详情
    private final String timestamp; // 格式化时间戳（日志用）
    private final long timestampMillis; // 毫秒级时间戳（时间轴用）

    // 构造函数（捕获时自动生成时间戳）
    public InputRecord(String type, String action, String details) {
        this.type = type;
        this.action = action;
        this.details = details;
        // 格式化时间戳（日志用）
        this.timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // 记录毫秒级时间戳（时间轴用）
        this.timestampMillis = System.currentTimeMillis();
    }

    // 构造函数（反序列化用）
    public InputRecord(String type, String action, String details, String timestamp, long timestampMillis) {
        this.type = type;
        this.action = action;
        this.details = details;
        this.timestamp = timestamp;
        this.timestampMillis = timestampMillis;
    }

    @Override
    public String toString() {
        return String.format("[%s] %s - %s: %s", timestamp, type, action, details);
    }

    /**
     * 转为序列化字符串（格式：类型|动作|详情|时间戳|毫秒时间戳）
     */
    public String toDataString() {
        String safeType = type != null ? type.replace("|", "_") : "UNKNOWN";
        String safeAction = action != null ? action.replace("|", "_") : "UNKNOWN";
        String safeDetails = details != null ? details.replace("|", "_") : "";
        String safeTimestamp = timestamp != null ? timestamp.replace("|", "_") : "";
        return String.format("%s|%s|%s|%s|%d", safeType, safeAction, safeDetails, safeTimestamp, timestampMillis);
    }

    /**
     * 从序列化字符串解析为InputRecord
     */
    public static InputRecord fromDataString(String data) {
        try {
            if (data == null || data.trim().isEmpty()) {
                React.LOGGER.warn("尝试解析空记录字符串");
                return null;
            }

            String[] parts = data.split("\\|", 5);
            if (parts.length == 5) {
                // 安全解析时间戳
                long timestampMillis;
                try {
                    timestampMillis = Long.parseLong(parts[4].trim());
                } catch (NumberFormatException e) {
                    React.LOGGER.warn("时间戳格式错误（必须为长整数）: {}", parts[4], e);
                    return null; // 时间戳解析失败是严重错误，直接返回null
                }

                // 验证类型是否有效
                if (!"KEYBOARD".equals(parts[0]) && !"MOUSE".equals(parts[0])) {
                    React.LOGGER.warn("未知输入类型: {}", parts[0]);
                    // 继续处理，但记录警告
                }

                return new InputRecord(
                    parts[0].trim(),
                    parts[1].trim(),
                    parts[2].trim(),
                    parts[3].trim(),
                    timestampMillis
                );
            } else {
                React.LOGGER.warn("记录格式错误，期望5部分，实际{}部分: {}", parts.length, data);
            }
        } catch (Exception e) {
            // 捕获所有可能的异常（ArrayIndexOutOfBounds, StringIndexOutOfBounds等）
            React.LOGGER.warn("解析记录失败: {} - 错误: {}", data, e.getMessage(), e);
        }
        return null;
    }

    /**
     * 判断是否为鼠标移动记录
     */
    public boolean isMouseMove() {
        return "MOUSE".equals(type) && "MOVE".equals(action);
    }

    /**
     * 解析相对位移格式
     * 新格式: 相对位移: X,Y
     */
    public double[] parseJingHaoRelativeMove() {
        if (!isMouseMove() || details == null) {
            return null;
        }

        // 只处理新格式
        if (details.startsWith("相对位移: ")) {
            try {
                String deltaPart = details.substring("相对位移: ".length());

                // 使用逗号分割
                String[] deltas = deltaPart.split(",");
                if (deltas.length < 2) {
                    return null;
                }

                // 去除可能存在的"|"及后面内容（兼容旧数据）
                String deltaXStr = deltas[0].trim().split("\\|")[0];
                String deltaYStr = deltas[1].trim().split("\\|")[0];

                // 尝试解析为双精度数值（统一存储为浮点数），单独捕获解析异常
                double deltaX = Double.parseDouble(deltaXStr);
                double deltaY = Double.parseDouble(deltaYStr);

                return new double[]{deltaX, deltaY};

            } catch (NumberFormatException e) {
                // 专门输出数值解析失败的具体数据
                React.LOGGER.warn("解析景好相对位移数值失败: {}", details, e);
                return null;
            } catch (Exception e) {
                // 其他未知异常
                React.LOGGER.warn("解析景好相对位移失败: {}", details, e);
                return null;
            }
        }

        return null;
    }

    /**
     * 解析相对位移格式，兼容新旧版本
     * 旧版本: 相对位移: X,Y|参考点: X,Y
     */
    public int[] parseRoundedJingHaoRelativeMove() {
        double[] doubleDeltas = parseJingHaoRelativeMove();
        if (doubleDeltas == null || details.contains("|参考点: ")) {
            // 尝试解析旧格式（兼容处理，取整）
            if (isMouseMove() && details != null && details.startsWith("相对位移: ")) {
                try {
                    String[] parts = details.split("\\|");
                    if (parts.length < 1) return null;

                    String deltaPart = parts[0].trim();
                    String[] deltas = deltaPart.substring("相对位移: ".length()).split(",");
                    if (deltas.length != 2) return null;

                    int deltaX = Integer.parseInt(deltas[0].trim());
                    int deltaY = Integer.parseInt(deltas[1].trim());

                    int refX = 0, refY = 0;
                    if (parts.length > 1 && parts[1].trim().startsWith("参考点: ")) {
                        String refPart = parts[1].trim();
                        String[] refs = refPart.substring("参考点: ".length()).split(",");
                        if (refs.length == 2) {
                            refX = Integer.parseInt(refs[0].trim());
                            refY = Integer.parseInt(refs[1].trim());
                        }
                    }

                    return new int[]{deltaX, deltaY, refX, refY};
                } catch (Exception e) {
                    React.LOGGER.warn("解析景好相对位移（旧版）失败: {}", details, e);
                    return null;
                }
            }
            return null;
        }

        // 对于新版本，将双精度数值四舍五入转换为整数，参考点为0
        return new int[]{
            (int) Math.round(doubleDeltas[0]),
            (int) Math.round(doubleDeltas[1]),
            0, 0
        };
    }

    /**
     * 判断是否为相对位移格式记录
     */
    public boolean isJingHaoFormat() {
        return isMouseMove() && details != null && details.startsWith("相对位移: ");
    }

    /**
     * VLQ编码：将整数编码为字节序列
     */
    public static byte[] encodeVLQ(int value) {
        List<Byte> bytes = new ArrayList<>();
        do {
            byte b = (byte) (value & 0x7F); // 取低7位
            value >>>= 7; // 无符号右移
            if (value != 0) {
                b |= 0x80; // 最高位设为1，表示延续
            }
            bytes.add(b);
        } while (value != 0);

        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }

    /**
     * VLQ解码：将字节序列解码为整数
     */
    public static int decodeVLQ(byte[] data) {
        if (data == null || data.length == 0) {
            React.LOGGER.warn("VLQ解码失败：空数据");
            return 0;
        }

        int result = 0;
        int shift = 0;
        int index = 0;

        while (index < data.length) {
            byte b = data[index++];
            result |= (b & 0x7F) << shift;

            if ((b & 0x80) == 0) { // 最高位为0，结束
                break;
            }
            shift += 7;

            // 防止整数溢出，单独提示溢出场景
            if (shift >= 32) { // 32位整数最多读取5字节
                React.LOGGER.warn("VLQ解码失败：数据过长导致溢出");
                return 0;
            }
        }

        return result;
    }

    // Getters（用于序列化和日志）
    public String getType() { return type; }
    public String getAction() { return action; }
    public String getDetails() { return details; }
    public String getTimestamp() { return timestamp; }
    public long getTimestampMillis() { return timestampMillis; }
}
