// Plain stand-in for ShareSDK's ShareContentCustomizeDemo (written from its callers, which only
// construct it and hand it to OnekeyShare): per-platform customising has nothing to act on here.
package cn.sharesdk.demo;

public class ShareContentCustomizeDemo {
}
