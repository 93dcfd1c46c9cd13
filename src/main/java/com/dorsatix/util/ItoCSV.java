package com.dorsatix.util;

/**
 * Objects that can be written as one CSV line.
 */
public interface ItoCSV {
     /**
     * Parse object
     * @return object values as TXT CSV data "xx","yyy","zzz"
      * Attention must use "cp1252" when saving to create compatible Excel files
     */
	String toCSV();
}
