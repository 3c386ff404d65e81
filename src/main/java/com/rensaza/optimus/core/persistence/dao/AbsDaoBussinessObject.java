/*
 * Keeps a set of property names that were given null values, which subclasses fill through
 * markChange and callers read or replace through the getter and setter. It also fills a BLOB
 * property by calling that property's setter through cached reflection metadata for the object's
 * runtime class, either from a byte array or after reading a whole input stream into memory.
 */
package com.rensaza.optimus.core.persistence.dao;

import com.rensaza.optimus.core.exception.OptimusException;
import com.rensaza.optimus.core.persistence.cache.BOFieldMeta;
import com.rensaza.optimus.core.persistence.cache.CachedBOMeta;
import com.rensaza.optimus.core.reflect.ReflectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * 实体类符Bean规范的基类。
 */
public abstract class AbsDaoBussinessObject {

    //表示哪些属性被设置为空属性,用于实现select(where x is null)
    protected transient Set nullProps = new HashSet();

    public Set getNullProps() {
        return nullProps;
    }

    public void setNullProps(Set nullProps) {
        this.nullProps = nullProps;
    }

    /**
     * Only null values are recorded. A later non-null value for the same name leaves the earlier
     * entry in the set.
     */
    protected void markChange (String name, Object value) {
        if (value == null) {
            nullProps.add(name);
        }
    }

    /**
     * 填充BLOB数据类型(参考)
     * @param fieldName
     * @param data
     */
    public void fillBlob(String fieldName, byte[] data) {
        // The metadata is looked up by this.getClass(), so a subclass's own property setters are
        // found; the setter is invoked by its cached index with the byte array as its single
        // argument.
        CachedBOMeta beanMeta = (CachedBOMeta) ReflectUtil.getBeanMeta(this.getClass()) ;
        BOFieldMeta fldMeta = (BOFieldMeta)beanMeta.getFieldMeta(fieldName) ;
        beanMeta.getMethodAccess().invoke(this, fldMeta.getSetMethodIndex(), new Object[]{data});
    }

    /**
     * 填充BLOB数据类型(参考)
     * @param fieldName
     * @param in
     */
    public void fillBlob(String fieldName, InputStream in) throws OptimusException {
        try {
            // toByteArray reads the stream to its end into memory and does not close it, so the
            // caller still owns and closes the stream.
            byte[] data = IOUtils.toByteArray(in);
            fillBlob(fieldName, data) ;
        } catch (IOException e) {
            // The IOException is kept as the cause of the OptimusException.
            throw new OptimusException("" , e) ;
        }
    }
}
