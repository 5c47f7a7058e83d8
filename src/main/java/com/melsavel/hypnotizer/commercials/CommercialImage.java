/*
 * Holds the URL of one banner image that CommercialApp downloads and shows.
 */
package com.melsavel.hypnotizer.commercials;

public class CommercialImage {
    String imageUrl;

    public CommercialImage(String url) {
        imageUrl = url;
    }
}
