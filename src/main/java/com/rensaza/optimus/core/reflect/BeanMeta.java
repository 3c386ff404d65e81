/*
 * Holds reflection data for one bean class: a ReflectASM ConstructorAccess for creating instances,
 * a MethodAccess for calling methods, a list of field metadata, and a lookup of field metadata by
 * name. The list and the map are filled by separate setters, so a FieldMeta put in one is not
 * added to the other.
 */
package com.rensaza.optimus.core.reflect;

import com.esotericsoftware.reflectasm.ConstructorAccess;
import com.esotericsoftware.reflectasm.MethodAccess;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BeanMeta {
    protected ConstructorAccess constructorAccess;
    protected MethodAccess methodAccess;
    protected List<FieldMeta> fieldMetaList;
    /**
     * The map is concurrent, so reads and puts from several threads need no outside locking;
     * getFieldMeta returns null for an unknown name.
     */
    protected ConcurrentHashMap<String,FieldMeta> fieldMetaMap=new ConcurrentHashMap<String,FieldMeta>();

    public ConstructorAccess getConstructorAccess() {
        return constructorAccess;
    }

    public void setConstructorAccess(ConstructorAccess constructorAccess) {
        this.constructorAccess = constructorAccess;
    }

    public MethodAccess getMethodAccess() {
        return methodAccess;
    }

    public void setMethodAccess(MethodAccess methodAccess) {
        this.methodAccess = methodAccess;
    }

    public List<FieldMeta> getFieldMetaList() {
        return fieldMetaList;
    }

    public void setFieldMetaList(List<FieldMeta> fieldMetaList) {
        this.fieldMetaList = fieldMetaList;
    }
    
    public FieldMeta getFieldMeta(String fieldName){
        return fieldMetaMap.get(fieldName);
    }
    public void putFieldMeta(String fieldName,FieldMeta fieldMeta){
        fieldMetaMap.put(fieldName, fieldMeta);
    }
}
