package com.alrolix.market.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A comment on an app, with its replies. */
public class BaseCommentV1 implements Serializable {
	private static final long serialVersionUID = 1L;

	public int commentId;
	public int appId;
	public String userName;
	public String content;
	public int score;
	public long time;
	public ArrayList<BaseCommentV1> replys;
}
