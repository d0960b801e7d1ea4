/* Stand-in for Umeng's share platforms (com.umeng.socialize), which no registry here serves. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng defines many more platforms.
     */
    WEIXIN, QQ
}
