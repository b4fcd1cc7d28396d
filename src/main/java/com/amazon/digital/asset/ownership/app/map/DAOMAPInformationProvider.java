/*
 * Extends MAPInformationProvider without adding or overriding any members.
 */
package com.amazon.digital.asset.ownership.app.map;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class DAOMAPInformationProvider extends MAPInformationProvider
{
}
