package com.rensaza.optimus.util;

import org.safehaus.uuid.UUIDGenerator;

/**
 * UUID生成类
 */
public class UuidGenerator {

    /**
     * 生成32长的UUID（去掉连字符）
     *
     * @return 返回String类型的UUID
     */
    public static String getUUID() {
        // Random-based UUID with its four hyphens removed: 36 characters become 32 hex digits.
        return UUIDGenerator.getInstance().generateRandomBasedUUID().toString().replaceAll("-", "");
    }

    private static long lastLongId;

    /**
     * 生成long类型主键
     *
     * @return 当前毫秒时间, or one more than the last id when that is not below it
     */
    public static synchronized long getLongId() {
        // Two calls in the same millisecond get different values.
        lastLongId = Math.max(System.currentTimeMillis(), lastLongId + 1);
        return lastLongId;
    }

    public static void main(String[] args) {
        for (int i = 0; i < 10; i++) {
            System.out.println(i + "   getUUID=" + UuidGenerator.getUUID());
        }
    }
}
