package com.alrolix.market.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseCommentV1 implements Serializable {
	private static final long serialVersionUID = 1L;

	public int commentId;
	public int appId;
	public String deviceName;
	public String content;
	public int score;
	public long time;
	public ArrayList<BaseCommentV1> replys;
}
