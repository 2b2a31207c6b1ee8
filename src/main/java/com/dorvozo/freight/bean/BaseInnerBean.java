/*
 * Empty class that declares no fields, constructors or methods of its own.
 */
package com.dorvozo.freight.bean;

public class BaseInnerBean {
}
