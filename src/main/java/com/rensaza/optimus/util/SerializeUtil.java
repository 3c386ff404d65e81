/*
 * Converts objects to and from protostuff byte arrays, using a runtime schema built from each
 * object's class. serialize writes through a temporary linked buffer. unserialize creates an empty
 * instance from the schema and merges the bytes into it, so both sides must use the same class for
 * the fields to line up.
 */
package com.rensaza.optimus.util;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtostuffIOUtil;
import com.dyuproject.protostuff.Schema;
import com.dyuproject.protostuff.runtime.RuntimeSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 序列化与反序列化工具类
 */
public class SerializeUtil {
    private static final Logger logger = LoggerFactory.getLogger(SerializeUtil.class);

    /**
     * 序列化
     *
     * @param object 待序列化对象
     * @return 序列化后的字节数组
     */
    public static byte[] serialize(Object object) {
        Class clazz = object.getClass();
        Schema schema = RuntimeSchema.getSchema(clazz);
        // Each call allocates a fresh 512-byte buffer. Clearing it in finally resets it even when
        // writing throws.
        LinkedBuffer buffer = LinkedBuffer.allocate(512);
        byte[] result = null;
        try {
            result = ProtostuffIOUtil.toByteArray(object, schema, buffer);
        } finally {
            buffer.clear();
        }
        return result;
    }

    /**
     * 反序列化
     *
     * @param bytes 字节数组
     * @param clazz 目标类型
     * @return 反序列化后的对象，失败时为null
     */
    public static <T> T unserialize(byte[] bytes, Class<T> clazz) {
        Schema schema = RuntimeSchema.getSchema(clazz);
        T message = null;
        try {
            message = (T) schema.newMessage();
        } catch (Exception e) {
            logger.error("反序列化异常", e);
            // Null is returned only when the schema cannot create an instance. Errors while
            // merging the bytes propagate to the caller.
            return null;
        }
        ProtostuffIOUtil.mergeFrom(bytes, message, schema);
        return message;
    }
}
