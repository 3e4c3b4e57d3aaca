// Stand-in for Meta Audience Network SDK AdView: a banner; the project only destroys it.
package com.facebook.ads;

public class AdView {

    public void destroy() {
    }
}
