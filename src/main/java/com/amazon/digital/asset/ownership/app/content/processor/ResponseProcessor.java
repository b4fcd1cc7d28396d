package com.amazon.digital.asset.ownership.app.content.processor;

/**
 * Processes the Digital Asset Ownership response from the webservice
 */
public interface ResponseProcessor
{
}
