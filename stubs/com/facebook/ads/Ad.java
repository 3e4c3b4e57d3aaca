// Stand-in for Meta Audience Network SDK Ad: the ad handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
