/*
 * Empty base class; RtmpRoom.StreamList extends it.
 */
package com.renritix.monster.bean;

public class BaseBean {

}
