package com.umeng.update;

/** Stand-in for the umeng self-update answer: the update check always answers "no update", so it holds nothing. */
public class UpdateResponse {
}
