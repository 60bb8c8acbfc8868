package com.alrolix.market.model;

import java.io.Serializable;

public class BaseCommentV1 implements Serializable {
	private static final long serialVersionUID = 1L;

	public int commentId;
	public int appId;
}
