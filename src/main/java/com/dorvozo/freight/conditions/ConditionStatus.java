/*
 * Empty abstract class that cannot be instantiated and declares no members.
 */
package com.dorvozo.freight.conditions;

public abstract class ConditionStatus {

}
