// Stand-in for Appnext's AppnextError, the error handed to failure callbacks (which the stand-ins never call).
package com.appnext.core;

public class AppnextError {
}
