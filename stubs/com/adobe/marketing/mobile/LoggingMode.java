// Stand-in for the Adobe Experience Platform Mobile SDK (Adobe marketing, not served by any registry).
package com.adobe.marketing.mobile;

public enum LoggingMode { ERROR, WARNING, DEBUG, VERBOSE }
