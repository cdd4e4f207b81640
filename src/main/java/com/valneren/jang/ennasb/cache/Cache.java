/*
 * Key-value store contract; put reports success as a boolean, and entries can be checked, removed
 * or all cleared.
 */
package com.valneren.jang.ennasb.cache;

/** 
 * Simple key-value cache interface.
 * 
 */  
interface Cache {  
  
  public boolean put(Object key, Object value);  
  
  public Object get(Object key);  
  
  public void remove(Object key);  
  
  public boolean containsKey(Object key);  
  
  public void clearAll();  
  
}
