// Stand-in for the store gateway's device description (the gateway's billing library can't be
// had); nothing reads it here.
package com.wellevia.gateway.core.bean;

public class AndroidDeviceInfo {
}
