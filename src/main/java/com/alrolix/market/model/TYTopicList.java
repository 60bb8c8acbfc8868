/*
 * Topics with a total count and a cushotAppsId, held as public fields.
 */
package com.alrolix.market.model;

import java.util.ArrayList;
import java.util.List;

public class TYTopicList {
	public List<TYTopic> topicList = new ArrayList<TYTopic>();
	public int total;
	public int cushotAppsId;
}
