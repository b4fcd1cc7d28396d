/*
 * Declares an empty class with no fields or methods.
 */
package com.amazon.digital.asset.ownership.app.webservice;

public class WebRequest {
}
