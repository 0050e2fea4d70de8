package net.calleto.ttzsj.baiduDK;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Name of this app's own JPush message permission, prefixed with the package name.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="net.calleto.ttzsj.baiduDK.permission.JPUSH_MESSAGE";
    }
}
