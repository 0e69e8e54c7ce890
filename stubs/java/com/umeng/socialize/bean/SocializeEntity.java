/* Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SocializeEntity): handed to the
 * listeners; the app reads nothing from it. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
