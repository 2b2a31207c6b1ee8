/*
 * Empty root class; BeanUtils hands back parsed beans typed as this class.
 */
package com.dorvozo.freight.bean;

public class BaseBean {
}
