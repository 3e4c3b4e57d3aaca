// Stand-in for Unity Ads SDK UnityAdsShowOptions: show options, none set by the project.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
