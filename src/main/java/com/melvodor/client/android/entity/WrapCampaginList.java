/*
 * Specializes WrapListEvent for CampaignEntity elements and adds no members.
 */
package com.melvodor.client.android.entity;

import com.melvodor.client.android.base.WrapListEvent;

public class WrapCampaginList extends WrapListEvent<CampaignEntity> {

}
