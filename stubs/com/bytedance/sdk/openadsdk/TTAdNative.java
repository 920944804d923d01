// Stand-in for the closed bytedance ad SDK (Pangle): the ad-loading interface (only named by the ad options).
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
}
