package com.hs.sdk.gamemanager.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A data structure to exchange data between players. One player make his move
 * and write it in bundle and sends the bundle to next player by broadcasting it.
 * Receiver unbundles the bundle can accordingly packs new bundle accoring to
 * next move of its own.
 */
public class HDataBundle {
  /**
   * Name of data bundle. Use while storing this bundle as sub bundle of another
   * bundle.
   */
  private String identifier;

  /**
   * Data objects(primitive array) in the form of (key, value) pairs.
   */
  private LinkedHashMap<String, Object> primitiveDataMap;

  /**
   * Names of HDataBundle objects is in the form of (Name, HDataBundle Object)
   * pairs.
   */
  private LinkedHashMap<String, HDataBundle> bundleDataMap;

  /**
   * Create a (HDataBundle) data bundle with proper initializations.
   */
  public HDataBundle() {
    // Insertion-ordered maps keep keys in the order they were put, so key listings follow that
    // order.
    primitiveDataMap = new LinkedHashMap<String, Object>();
    bundleDataMap = new LinkedHashMap<String, HDataBundle>();
  }

  /**
   * Create a data named bundle to store in other bundles because bundle to be
   * stored as another bundle's element must have identifier.
   */
  public HDataBundle(final String bundleIdentifier) {
    // The identifier is only stored; nothing here checks that it is unique or matches the key used
    // when this bundle is put into another.
    setIdentifier(bundleIdentifier);
    primitiveDataMap = new LinkedHashMap<String, Object>();
    bundleDataMap = new LinkedHashMap<String, HDataBundle>();
  }

  /**
   * @return Set of keys of all the elements stored in this bundle.
   */
  public List<String> getBundleKeySet() {

    // Sub-bundle keys come first, then primitive keys, each in insertion order. Because the two
    // maps are separate, one name can appear twice if it is used for both a value and a
    // sub-bundle.
    List<String> bSet = new ArrayList<String>();
    bSet.addAll(bundleDataMap.keySet());
    bSet.addAll(primitiveDataMap.keySet());
    return bSet;
  }

  /**
   * check if a particular key is stored in this bundle.
   */
  public boolean containsKey(final String key) {

    // True if the key is present in either map, whatever its value's type.
    if (primitiveDataMap.containsKey(key) || bundleDataMap.containsKey(key)) {
      return true;
    }

    return false;
  }

  // ****************************************************************************************************
  // INPUT DATA FUNCTIONS
  // ****************************************************************************************************

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final char[] value) {
    // Array puts store the reference itself, so later changes to the caller's array show through
    // this bundle.
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final byte[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final boolean[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final short[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final int[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final long[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final String[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive array is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final float[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive char is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   *          primitive
   */
  public void put(final String name, final char value) {
    // Primitives are autoboxed, and a later put under the same name replaces the earlier value,
    // even one of another type.
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive byte is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   *          primitive
   */
  public void put(final String name, final byte value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive boolean is used to store data in the form of an object in a
   * hash map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   *          primitive
   */
  public void put(final String name, final boolean value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive short is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   *          primitive
   */
  public void put(final String name, final short value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive integer is used to store data in the form of an object in a
   * hash map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   *          primitive
   */
  public void put(final String name, final int value) {
    // getInt unboxes an Integer only: a value put as short or long under this name makes getInt
    // throw ClassCastException.
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive long is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   *          primitive
   */
  public void put(final String name, final long value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a string is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final String value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive float is used to store data in the form of an object in a hash
   * map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   *          primitive
   */
  public void put(final String name, final float value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a primitive double array is used to store data in the form of an object in a
   * hash map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final double[] value) {
    primitiveDataMap.put(name, value);
  }

  /**
   * a sub bundle is stored in the bundle hash map.
   *
   * @param name
   *          unique identifier
   * @param value
   *          value of corresponding unique identifier
   */
  public void put(final String name, final HDataBundle value) {
    // Sub-bundles live in their own map, so the same name may also hold a primitive value.
    bundleDataMap.put(name, value);

  }

  // *****************************************************************************************************************************************************************************************
  // OUTPUT DATA FUNCTIONS
  // *****************************************************************************************************************************************************************************************

  /**
   * this method is used to get char array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return char array
   */
  public char[] getCharArray(final String name) {
    // Array getters return null for a missing key and throw ClassCastException if the stored value
    // is of another type.
    return (char[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get byte array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return byte array
   */
  public byte[] getByteArray(final String name) {
    return (byte[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get boolean array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return boolean array
   */
  public boolean[] getBooleanArray(final String name) {
    return (boolean[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get short array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return short array
   */
  public short[] getShortArray(final String name) {
    return (short[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get integer array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return integer array
   */
  public int[] getIntArray(final String name) {
    return (int[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get long array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return long array
   */
  public long[] getLongArray(final String name) {
    return (long[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get string array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return string array
   */
  public String[] getStringArray(final String name) {
    return (String[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get float array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return float array
   */
  public float[] getFloatArray(final String name) {
    return (float[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get double array data from hashmap.
   *
   * @param name
   *          key to get value
   * @return double array
   */
  public double[] getDoubleArray(final String name) {
    return (double[]) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get char primitive data from hashmap.
   *
   * @param name
   *          key to get value
   * @return char
   */
  public char getChar(final String name) {
    // Primitive getters unbox their result, so a missing key throws NullPointerException and a
    // value of another type throws ClassCastException.
    return (Character) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get byte primitive data from hashmap.
   *
   * @param name
   *          key to get value
   * @return byte
   */
  public byte getByte(final String name) {
    return (Byte) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get boolean primitive data from hashmap.
   *
   * @param name
   *          key to get value
   * @return boolean
   */
  public boolean getBoolean(final String name) {
    return (Boolean) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get short primitive data from hashmap.
   *
   * @param name
   *          key to get value
   * @return short
   */
  public short getShort(final String name) {
    return (Short) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get integer primitive data from hashmap.
   *
   * @param name
   *          key to get value
   * @return integer
   */
  public int getInt(final String name) {
    return (Integer) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get long primitive data from hashmap.
   *
   * @param name
   *          key to get value
   * @return long
   */
  public long getLong(final String name) {
    return (Long) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get string data from hashmap.
   *
   * @param name
   *          key to get value
   * @return string
   */
  public String getString(final String name) {
    return (String) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get float primitive data from hashmap.
   *
   * @param name
   *          key to get value
   * @return float
   */
  public float getFloat(final String name) {
    return (Float) primitiveDataMap.get(name);
  }

  /**
   * this method is used to get a sub bundle from the bundle hashmap.
   *
   * @param name
   *          key to get value
   * @return sub bundle
   */
  public HDataBundle getHDataBundle(final String name) {
    // Null when no sub-bundle was put under this name.
    return bundleDataMap.get(name);
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(final String identifier) {
    this.identifier = identifier;
  }

  /**
   * Returns the live map, so changes made through it change this bundle.
   */
  public LinkedHashMap<String, Object> getPrimitiveDataMap() {
    return primitiveDataMap;
  }

  public void setPrimitiveDataMap(
      final LinkedHashMap<String, Object> primitiveDataMap) {
    // Replaces the map outright; passing null makes later puts and gets throw
    // NullPointerException.
    this.primitiveDataMap = primitiveDataMap;
  }

  public LinkedHashMap<String, HDataBundle> getBundleDataMap() {
    return bundleDataMap;
  }

  public void setBundleDataMap(
      final LinkedHashMap<String, HDataBundle> bundleDataMap) {
    this.bundleDataMap = bundleDataMap;
  }
}
