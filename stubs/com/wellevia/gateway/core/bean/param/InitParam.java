// Stand-in for the store gateway's start parameters (the gateway's billing library can't be had);
// the stand-in needs none.
package com.wellevia.gateway.core.bean.param;

public class InitParam {
}
