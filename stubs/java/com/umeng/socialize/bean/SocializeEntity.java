// Stand-in for Umeng social share's SocializeEntity: the share session handed back with a result.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
