package com.amazon.digital.asset.ownership.app.content;

/**
 * Various types of content Amazon sells.
 */
public enum ContentType
{
    /**
     * Constant names must match the resourceType strings in the sync response exactly;
     * SyncServiceResponseParser skips entries whose value matches no constant.
     */
    KindleEBook,  /*Kindle eBooks. eg. Lord of the Rings*/
    KindleEBookSample,  /*Kindle eBooks samples */
    KindleNewspaper,  /*Kindle Newspapers. eg. NewYorkTimes*/
    KindleMagazine,   /*Singular Kindle Magazines. For eg. National Geographic*/
    Periodical,  /*eg. Kindle periodical subscriptions. PlayBoy*/
    KindlePDoc, /*Personal documents.*/
    Audible,  /*Represents Audible subscriptions.*/
    AudibleBook,  /*Represents individual Audible Book.*/
    MobileApp,  /*Mobile application like compiled binaries.*/
    MobileInApp;/*In-App Items*/
};
