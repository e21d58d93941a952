/*
 * Wraps a native group custom-info element reached through a raw pointer. Each getter and setter
 * passes the pointer and this object to a JNI call, and the native object is freed only when the
 * wrapper owns it.
 */
package com.tencent.imcore;

public class GroupCustomInfoElem {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected GroupCustomInfoElem(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GroupCustomInfoElem obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two callers cannot free the same pointer. Clearing the ownership flag and
   * zeroing the pointer makes any later call do nothing, including the one from finalize.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_GroupCustomInfoElem(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setPermison(GroupCustomInfoPermission value) {
    internalJNI.GroupCustomInfoElem_permison_set(swigCPtr, this, value.swigValue());
  }

  public GroupCustomInfoPermission getPermison() {
    return GroupCustomInfoPermission.swigToEnum(internalJNI.GroupCustomInfoElem_permison_get(swigCPtr, this));
  }

  public void setKey(long value) {
    internalJNI.GroupCustomInfoElem_key_set(swigCPtr, this, value);
  }

  public long getKey() {
    return internalJNI.GroupCustomInfoElem_key_get(swigCPtr, this);
  }

  public void setValue(byte[] value) {
    internalJNI.GroupCustomInfoElem_value_set(swigCPtr, this, value);
  }

  public byte[] getValue() {
    return internalJNI.GroupCustomInfoElem_value_get(swigCPtr, this);
  }

  public GroupCustomInfoElem() {
    // Allocates a fresh native element and takes ownership of it, so delete will free it.
    this(internalJNI.new_GroupCustomInfoElem(), true);
  }

}
