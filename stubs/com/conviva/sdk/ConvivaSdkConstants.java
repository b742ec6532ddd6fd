// Stand-in for the Conviva SDK (not served by any registry): the constants the app passes.
package com.conviva.sdk;

public class ConvivaSdkConstants {
    public enum LogLevel { DEBUG, INFO, WARNING, ERROR }

    public enum PlayerState { STOPPED, PLAYING, BUFFERING, PAUSED }

    public enum ErrorSeverity { FATAL, WARNING }

    public enum AdPlayer { CONTENT, SEPARATE }

    public enum AdType { CLIENT_SIDE, SERVER_SIDE }
}
