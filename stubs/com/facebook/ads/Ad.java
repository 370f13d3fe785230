// Stand-in for the Facebook Audience Network SDK, an ad service not rebuilt here: an ad with no content.
package com.facebook.ads;

public interface Ad {
}
