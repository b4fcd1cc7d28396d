package com.amazon.digital.asset.ownership.app.content;

/**
 * Various Applications that will be notified by DigitalContentStateChange Intent,
 * when a new content is available for them.
 */
public enum ClientApp
{
    /**
     * ResponseDataHandlerImpl collects these in an EnumSet, so each app is notified at most once
     * per response.
     */
    Reader,  /*Reader Application*/
    Appstore,  /*AppStore Application*/
    Audible,   /*Audible Application*/
};
