/*
 * Empty abstract base type with no members; modelObjectID extends it.
 */
package com.dorsatix.controlhoras.model;

public abstract class modelObjectBasic {
}
