// Stand-in for the Facebook Audience Network SDK, which is not served here: an ad with no content.
package com.facebook.ads;

public interface Ad {
}
